/*
 * Static helpers shared by the app's screens: typed view lookups, colour brightness checks,
 * navigation to other activities, intents for the store, mail, sharing and web pages, and a set of
 * dialogs. The dialogs mostly start from createMessageDialog or a custom layout. Their buttons
 * open pages, write preference flags through Prefs and log analytics events through trackEvent.
 * Many helpers catch and ignore exceptions, so a failed launch or dialog leaves the screen
 * unchanged without telling the caller. Several methods that start activities then call
 * applyTransition.
 */
package com.mellavio.citytransit.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavio.citytransit.Activity.CommonActivity;
import com.mellavio.citytransit.Activity.ImageActivity;
import com.mellavio.citytransit.Activity.LauncherActivity;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.PredictionActivity;
import com.mellavio.citytransit.Activity.SettingsActivity;
import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.model.VehicleInfo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils {

    public static boolean isAfterKitKat() {
        // Strictly greater, so KitKat itself returns false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    /**
     * Weights the squared channels by 0.299, 0.587 and 0.114, so green counts most: pure green
     * gives about 195 and is bright, while pure red gives about 139 and is not.
     */
    public static boolean isBrightColor(int color) {
        // A transparent colour counts as bright.
        if (Color.TRANSPARENT == color) {
            return true;
        }
        boolean rtnValue = false;
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        // perceived brightness
        int brightness =
                (int) Math.sqrt(rgb[0] * rgb[0] * .299 + rgb[1] * rgb[1] * .587 + rgb[2] * rgb[2] * .114);
        // True means a bright colour: perceived brightness of 150 or more out of 255. White gives
        // about 255 and returns true; black gives 0 and returns false.
        if (brightness < 150) {
            rtnValue = false;
        } else {
            rtnValue = true;
        }
        return rtnValue;
    }

    /**
     * Scales each channel by fraction and keeps alpha unchanged; for example (100, 50, 20), which
     * is not bright, with fraction 0.8 gives (80, 40, 16).
     */
    public static int darkenColor(int color, float fraction) {
        // Colours rated bright by isBrightColor are scaled down 0.15 further; with fraction 0.8,
        // white becomes about 0.65 × 255, which is 165.
        if (isBrightColor(color)) {
            fraction = fraction - 0.15f;
        }
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // The max with zero matters when the lowered fraction turns negative: a bright colour with
        // fraction 0.1 gets -0.05, and every channel becomes 0.
        red = (int) Math.max(red * fraction, 0);
        green = (int) Math.max(green * fraction, 0);
        blue = (int) Math.max(blue * fraction, 0);
        return Color.argb(alpha, red, green, blue);

    }

    /**
     * Like the other find helpers here, this is a plain cast of findViewById: an unknown id yields
     * null, and a view of another type throws ClassCastException.
     */
    public static EditText findEditText(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    public static Button findButton(Activity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    public static FloatingActionButton findFloatingActionButton(Activity activity, int id) {
        return (FloatingActionButton) activity.findViewById(id);
    }

    public static TextView findTextView(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Finishes the current screen and starts MainActivity in a fresh task; NEW_TASK with
     * CLEAR_TASK removes every other activity of the task, so Back from the main screen does not
     * come back here. Any failure is ignored.
     */
    public static void returnToMainActivity(Activity activity) {
        try {
            Intent mainIntent = new Intent(activity, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.finish();
            activity.startActivity(mainIntent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens this app's own store page through the market scheme; if no app handles that scheme,
     * the exception is ignored and nothing is shown.
     */
    public static void openMarketPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception ignored) {

        }
    }

    public static LinearLayout findLinearLayout(Activity activity, int id) {
        return (LinearLayout) activity.findViewById(id);
    }

    public static RelativeLayout findRelativeLayout(Activity activity, int id) {
        return (RelativeLayout) activity.findViewById(id);
    }

    public static RecyclerView findRecyclerView(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Only ActivityNotFoundException is caught here and in openTwitterPage; other launch failures
     * reach the caller.
     */
    public static void openFacebookPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/exampleapp")));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openTwitterPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp")));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The rfc822 type steers the chooser toward apps that accept mail messages; the recipient and
     * subject both come from string resources.
     */
    public static void sendFeedbackEmail(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.contact_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_email_subject));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.contact_us)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Request code 501 identifies this launch when the result comes back to the caller's
     * onActivityResult.
     */
    public static void openSettingsForResult(Activity activity) {
        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(settingsIntent, 501);
        applyTransition(activity);
    }

    public static void shareApp(Context context) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The share text is the share_message resource formatted with the city stored under
            // AGENCY_CITY.
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_message, Prefs.getString(context, Prefs.PrefKey.AGENCY_CITY)));
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the decor view's window token, so the keyboard is hidden whichever view has focus;
     * HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Done finishes the activity and restarts MainActivity through returnToMainActivity; the
     * dialog stays cancelable, so dismissing it with Back leaves the user on the current screen.
     */
    public static void showPurchaseSuccessDialog(Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity, R.style.CustomDialog);
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View v = mInflater.inflate(R.layout.dialog_purchase_success, null);
        adb.setView(v);
        adb.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                returnToMainActivity(activity);
            }
        });
        adb.create().show();
    }

    /**
     * Review opens a store page, and Done logs the invite success and returns to MainActivity;
     * each handler ignores its own failures.
     */
    public static void showFreeAdRemovalDialog(Activity activity) {
        try {
            AlertDialog.Builder adb = createMessageDialog(activity, R.string.congratulations, R.string.free_ad_removal_congratulations);
            adb.setPositiveButton(R.string.write_review, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Uses a fixed package id rather than getPackageName(), and launches with
                        // request code 555.
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.citytransit")), 555);
                    } catch (Exception ignored) {
                    }
                }
            });
            adb.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The cast requires the application object to be App; the cast, the event
                        // and the return share one try, so a failure here also skips
                        // returnToMainActivity.
                        App application = (App) activity.getApplicationContext();
                        trackEvent(application, "Dialog", "Remove Ads Success", "Invite Success");
                        returnToMainActivity(activity);

                    } catch (Exception ignored) {
                    }
                }
            });
            adb.create().show();
        } catch (Exception ignored) {

        }

    }

    /**
     * Not cancelable and with only the Update button, so Back and outside taps do not close it;
     * the click opens this app's store page and then logs the event.
     */
    public static void showForceUpdateDialog(Context context) {
        try {
            AlertDialog.Builder adb = createMessageDialog(context, R.string.force_update, R.string.force_update_message);
            adb.setPositiveButton(R.string.update, (dialog, which) -> {
                openMarketPage(context);
                App application = (App) context.getApplicationContext();
                trackEvent(application, "Dialog", "Force", "Update");
            });
            adb.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Not cancelable, so it closes only through Try now or Later; Try now opens another app's
     * store page through openPlayStore and logs the download event.
     */
    public static void showDownloadDialog(final Context context) {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.CustomDialog);
            adb.setCancelable(false);
            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(R.layout.dialog_myttc, null);
            adb.setView(view);
            adb.setPositiveButton(R.string.try_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openPlayStore(context);
                    App application = (App) context.getApplicationContext();
                    trackEvent(application, "MyTTC", "MyTTC", "Download MyTTC");
                    dialog.dismiss();
                }
            });

            adb.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.create().show();
        } catch (Exception ignored) {
        }

    }

    /**
     * Tries the market scheme first and falls back to the web listing when no store app handles
     * it; the fallback launch is not wrapped in a try.
     */
    public static void openPlayStore(Context context) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.myttc.old")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.myttc.old")));
        }
    }

    /**
     * APP_RATED is set to true only when the rate button is chosen; No just dismisses and leaves
     * the flag as it was.
     */
    public static void showRateAppDialog(final Context context) {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.CustomDialog);
            adb.setCancelable(false);
            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(R.layout.dialog_rate_app, null);

            adb.setView(view);
            adb.setPositiveButton(R.string.rate_review, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Runs before the flag is written, so if both store launches fail, the
                    // exception stops APP_RATED from being set.
                    openAppStoreListing(context);
                    Prefs.putBoolean(context, Prefs.PrefKey.APP_RATED, true);
                    App application = (App) context.getApplicationContext();
                    trackEvent(application, "Dialog", "Rate App", "Rate");
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.create().show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same market-then-web fallback as openPlayStore, but for this app's own package.
     */
    public static void openAppStoreListing(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Three buttons: Update opens the store page, No stores NEW_VERSION_DIALOG as true and logs
     * the refusal, and Later only dismisses, leaving the flag unchanged.
     */
    public static void showUpdateDialog(final Context context) {
        try {
            AlertDialog.Builder adb = createMessageDialog(context, R.string.new_version, R.string.app_update_text);
            adb.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openMarketPage(context);
                    App application = (App) context.getApplicationContext();
                    trackEvent(application, "Dialog", "New Version", "Update");
                }
            });

            adb.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Prefs.putBoolean(context, Prefs.PrefKey.NEW_VERSION_DIALOG, true);
                    App application = (App) context.getApplicationContext();
                    trackEvent(application, "Dialog", "New Version", "No");
                    dialog.dismiss();
                }
            });

            adb.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            adb.create().show();
        } catch (Exception ignored) {

        }
    }

    public static void openDeveloperSite(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.developer_url))));
        } catch (Exception ignored) {

        }
    }

    public static void openWebsite(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example")));
        } catch (Exception ignored) {

        }
    }

    public static void prepareActivity(Activity activity) {
    }

    public static void applyTransition(Activity activity) {
    }

    /**
     * The which string travels under the key "which" for CommonActivity to read; showWelcomeDialog
     * passes "help".
     */
    public static void openCommonActivity(Activity activity, String which) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("which", which);
        activity.startActivity(intent);
        applyTransition(activity);
    }

    /**
     * Got it writes HELP_BUS_LOCATION as false; the dialog is cancelable, so closing it with Back
     * leaves the flag untouched.
     */
    public static void showBusLocationHelp(final Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.CustomDialog);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_help_buslocation, null);
        adb.setView(view);
        adb.setPositiveButton(R.string.gotit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Prefs.putBoolean(context, Prefs.PrefKey.HELP_BUS_LOCATION, false);

            }
        });

        adb.create().show();
    }

    /**
     * Reuses the purchase-success layout and overwrites its txtMessage with the code_approved
     * text.
     */
    public static void showCodeApprovedDialog(Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.CustomDialog);

        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_purchase_success, null);
        ((TextView) view.findViewById(R.id.txtMessage)).setText(context.getString(R.string.code_approved));
        adb.setView(view);
        adb.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    /**
     * Returns a non-cancelable builder on the dialog_title layout with title and message filled
     * in; callers add their buttons and call create().show(). txtMessage is made visible
     * explicitly, while showStopNameDialog uses the same layout's txtText field instead.
     */
    public static AlertDialog.Builder createMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.CustomDialog);

        adb.setCancelable(false);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_title, null);
        adb.setView(view);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(message);
        return adb;
    }

    /**
     * Resolves both string resources, then delegates to the String overload.
     */
    public static AlertDialog.Builder createMessageDialog(Context context, int title, int message) {
        return createMessageDialog(context, context.getString(title), context.getString(message));
    }

    public static void openPredictionActivity(Activity activity, VehicleInfo info) {
        Intent intent = new Intent(activity, PredictionActivity.class);
        // PredictionActivity reads these keys, so keep them in step with it.
        intent.putExtra("mRoute", info.getRoute());
        intent.putExtra("mTag", info.getTag());
        intent.putExtra("mAgency", info.getAgency());
        intent.putExtra("mStopId", info.getStopId());
        activity.startActivity(intent);
        applyTransition(activity);
    }

    /**
     * isRename picks the title: the fixed rename text, or the save text formatted with agencyName.
     * Save hands the dialog, the button id and the EditText to callback, which reads the entered
     * name; stopName only prefills the field.
     */
    public static void showStopNameDialog(Activity activity, final String agencyName, final int stopId, String stopName, boolean isRename, final SaveCallback callback) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity, R.style.CustomDialog);
        LayoutInflater mInflater = LayoutInflater.from(activity);
        final View view = mInflater.inflate(R.layout.dialog_title, null);
        adb.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.txtText);
        editText.setVisibility(View.VISIBLE);
        editText.setText(stopName);
        if (isRename) {
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTitle.setText(R.string.renameStop);
        } else {
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTitle.setText(activity.getString(R.string.saveStop, agencyName));
        }

        adb.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onSave(dialog, which, editText);
            }
        });

        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    /**
     * Masks out the screen size bits; only the XLARGE class or above counts, so a LARGE screen
     * returns false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    /**
     * Title and message are resources formatted with the city and agency title stored in Prefs.
     * The separate activity argument is needed because Help goes through openCommonActivity, which
     * takes an Activity.
     */
    public static void showWelcomeDialog(final Context context, final Activity activity) {
        try {
            AlertDialog.Builder adb = createMessageDialog(context, context.getString(R.string.welcome_to_city, Prefs.getString(context, Prefs.PrefKey.AGENCY_CITY)), context.getString(R.string.agency_support, Prefs.getString(context, Prefs.PrefKey.AGENCY_TITLE)));
            adb.setPositiveButton(R.string.help, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openCommonActivity(activity, "help");
                }
            });

            adb.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.create().show();
        } catch (Exception ignored) {
        }
    }

    public static void showSnackbar(View v, int message) {
        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbar(View v, String message) {
        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Reads time as an HHmmss integer and shows it in 12-hour form on today's date: 93005 pads to
     * 093005, sets 09:30:05, and formats as 09:30 with the AM marker of the default locale.
     * Seconds are set but not shown.
     */
    public static String formatTime(int time) {
        String myTiming = String.valueOf(time);
        // pad to HHmmss
        while (myTiming.length() < 6) {
            myTiming = "0" + myTiming;
        }
        Date d = new Date();
        d.setHours(Integer.parseInt(myTiming.substring(0, 2)));
        d.setMinutes(Integer.parseInt(myTiming.substring(2, 4)));
        d.setSeconds(Integer.parseInt(myTiming.substring(4, 6)));
        final SimpleDateFormat sdf =
                new SimpleDateFormat("hh:mm aa");
        return sdf.format(d.getTime());
    }

    /**
     * False when there is no active network or when it is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends an analytics event with event as its action; any failure, including a null tracker, is
     * ignored, so callers are never interrupted.
     */
    public static void trackEvent(App application, String category, String event, String label) {
        try {
            Tracker t = application.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(event).setLabel(label).build());
        } catch (Exception ignored) {

        }
    }

    public static void openImageActivity(Activity activity) {
        Intent imageIntent = new Intent(activity, ImageActivity.class);
        activity.startActivity(imageIntent);
        applyTransition(activity);
    }

    public static ImageView findImageView(Activity activity, int id) {
        return (ImageView) activity.findViewById(id);
    }

    public static ProgressBar findProgressBar(Activity activity, int id) {
        return (ProgressBar) activity.findViewById(id);
    }

    /**
     * Writes CHANGE_CITY before the launcher starts, then clears the task so LauncherActivity
     * becomes the only screen, passing hasParent as true.
     */
    public static void changeCity(Activity context) {
        try {
            Prefs.putBoolean(context, Prefs.PrefKey.CHANGE_CITY, true);
            Intent mainIntent = new Intent(context, LauncherActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("hasParent", true);
            context.finish();
            context.startActivity(mainIntent);
            UiUtils.applyTransition(context);
        } catch (Exception ignored) {

        }
    }

    /**
     * True only for SUCCESS; any other status, such as a missing or out-of-date services package,
     * and any exception give false.
     */
    public static boolean isPlayServicesAvailable(Context context){
        try {
            int playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            return playServices == ConnectionResult.SUCCESS;
        } catch (Exception ignored){
            return false;
        }
    }

    /**
     * Implemented by callers of showStopNameDialog to receive the Save click together with the
     * text field.
     */
    public interface SaveCallback {
        void onSave(DialogInterface dialog, int which, EditText editText);
    }
}
