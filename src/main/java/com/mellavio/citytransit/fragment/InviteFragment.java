/*
 * Shows an invite screen where the user sees their own invite code and remaining installs, shares
 * that code, and can enter another code to unlock an invite premium flag. When the activity is
 * created, loadAd fills the views from saved preferences. It then starts pauseAd to fetch fresh
 * device status in the background and wires the share and validate controls. Status replies go
 * back to shared preferences through saveStatus, and accepted codes through Prefs; either path may
 * lock code entry. Background tasks run on the AsyncTask thread pool and report through callbacks,
 * which clear the matching task field.
 */
package com.mellavio.citytransit.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.Prefs.PrefKey;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.InviteSuccessTask;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.api.ApiHeaders;
import com.mellavio.transitprediction.util.DeviceIdUtil;

public class InviteFragment extends StopFragment
{
	private ImageView validateButton;
	private EditText codeField;
	private InviteSuccessTask validateTask;
	private DeviceStatusTask statusTask;
	/**
	 * Counts rejected codes for this fragment instance only; it is never persisted, so a new
	 * instance starts again at zero.
	 */
	private int attempts = 0;
	/**
	 * Held so that onResult can dismiss the validation dialog and drop the reference.
	 */
	private ProgressDialog progressDialog;
	
	public InviteFragment()
	{
	}
	
	/**
	 * Builds the request body shared by the status and validation requests: app name, agency city
	 * from prefs, device id, version and the code-allowed flag. Callers that validate set the code
	 * afterwards.
	 */
	public static Invt createInvt(Context context, boolean codeAllowed)
	{
		Invt invt = new Invt();
		invt.setAppname(context.getString(R.string.app));
		invt.setCity(Prefs.getString(context, Prefs.PrefKey.AGENCY_CITY));
		invt.setDeviceid(DeviceIdUtil.getDeviceId());
		invt.setVersion(16);
		invt.setCodeallowed(codeAllowed);
		
		return invt;
	}
	
	/**
	 * Copies a server status into the default shared preferences through one editor, written with
	 * apply. It is static so it can be called without a fragment instance.
	 */
	public static void saveStatus(Context context, DeviceStatus deviceStatus)
	{
		try
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(PrefKey.CODE_ALLOWED.toString(), deviceStatus.isCodeallowed());
			editor.putString(PrefKey.ICODE.toString(), deviceStatus.getCode());
			editor.putInt(PrefKey.INSTALLS.toString(), deviceStatus.getInstall());
			
			editor.putBoolean(PrefKey.IS_PREMIUM_INVITE.toString(), deviceStatus.isremoveads());
			
			// The in-memory header value is replaced only when it differs, and is stored
			// Base64-encoded under X_CHAVI.
			if(!ApiHeaders.xChavi.equals(deviceStatus.getX_chavi()))
			{
				ApiHeaders.xChavi = deviceStatus.getX_chavi();
				editor.putString(PrefKey.X_CHAVI.toString(), Base64.encodeToString(deviceStatus.getX_chavi().getBytes(), Base64.DEFAULT));
			}
			
			// This only ever upgrades: a status with removeads false never clears IS_PREMIUM here.
			if(!App.isPremium && deviceStatus.isremoveads())
			{
				editor.putBoolean(PrefKey.IS_PREMIUM.toString(), true);
				App.setPremium(true);
			}
			
			editor.apply();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Requests the current device status, passing the saved INVITE_USER_TYPE as the code-allowed
	 * flag, and refreshes the code, installs and success labels from the reply.
	 */
	private void pauseAd()
	{
		//get current invt status
		try
		{
			final Invt invt = createInvt(getContext(), Prefs.getBoolean(getContext(), PrefKey.INVITE_USER_TYPE));
			statusTask = new DeviceStatusTask(invt, new DeviceStatusTask.StatusCallback()
			{
				@Override
				public void onStart()
				{
				}
				
				@Override
				public void onCancel()
				{
					statusTask = null;
				}
				
				@Override
				public void onStatusReceived(DeviceStatus status)
				{
					//update views based on user status
					try
					{
						// Cleared first so the task reference is dropped even when the reply is
						// null.
						statusTask = null;
						
						if(status != null)
						{
							((TextView) getView().findViewById(R.id.lblCode)).setText(status.getCode());
							((TextView) getView().findViewById(R.id.lblInstalls)).setText(getString(R.string.installs_remaining, status.getInstall()));
							((TextView) getView().findViewById(R.id.lblUserSuccess)).setText(getString(R.string.user_invite_success, status.getTotalinstall()));
							
							if(!status.isCodeallowed())
								lockCodeEntry();
							
							// This must run before saveStatus, because saveStatus sets App
							// premium; in the other order the dialog would never appear.
							if(!App.isPremium && status.isremoveads())
							{
								UiUtils.showFreeAdRemovalDialog(getActivity());
							}
							
							// Persisting the status lets the next loadAd show these values before
							// any network reply arrives.
							saveStatus(getContext(), status);
						}
					}
					catch (Exception e)
					{
					}
				}
			});
			
			statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Shares the stored invite code as plain text through a chooser; the message comes from the
	 * invite_share format string.
	 */
	private void resumeAd()
	{
		try
		{
			//share invite code
			UiUtils.trackEvent(getApp(), "Function", "Invite", "Invite Friends Share");
			
			String shareCode = getString(R.string.invite_share, Prefs.getString(getContext(), PrefKey.ICODE), "com.example.citytransit");
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, shareCode);
			share.setType("text/plain");
			Intent shareIntent = Intent.createChooser(share, getString(R.string.invite));
			getActivity().startActivity(shareIntent);
		}
		
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Sends the typed code for validation if the attempt limit is not reached and a network is
	 * available.
	 */
	private void destroyAd()
	{
		try
		{
			// For example, after six rejected codes attempts is 6, so every further tap only shows
			// the max_attempt toast.
			if(attempts > 5)
			{
				UiUtils.showToast(getContext(), R.string.max_attempt);
				UiUtils.hideKeyboard(getActivity());
				return;
			}
			
			//validate invite code
			if(UiUtils.isNetworkAvailable(getContext()))
			{
				Invt invite = createInvt(getContext(), true);
				invite.setCode(codeField.getText().toString());
				
				validateTask = new InviteSuccessTask(invite, new InviteSuccessTask.SuccessCallback()
				{
					@Override
					public void onStart()
					{
						try
						{
							// Made non-cancelable so the user cannot act again while the request
							// is in flight; the finally block in onResult dismisses it.
							progressDialog = ProgressDialog.show(getActivity(), getString(R.string.validating), null);
							progressDialog.setCancelable(false);
							UiUtils.hideKeyboard(getActivity());
						}
						catch (Exception e)
						{
						}
					}
					
					@Override
					public void onCancel()
					{
					
					}
					
					@Override
					public void onResult(Boolean success)
					{
						try
						{
							validateTask = null;
							
							// On success the invite premium flag is saved and entry is locked; on
							// failure the field is cleared and the attempt counted.
							if(success)
							{
								Prefs.putBoolean(getContext(), PrefKey.IS_PREMIUM_INVITE, true);
								lockCodeEntry();
								
								UiUtils.trackEvent(getApp(), "Function", "Invite", "Code Approved");
								UiUtils.showCodeApprovedDialog(getContext());
							}
							else
							{
								UiUtils.showToast(getContext(), R.string.invalid_invitation_code);
								if(codeField != null)
								{
									codeField.setText("");
								}
								attempts++;
								
								UiUtils.trackEvent(getApp(), "Function", "Invite", "Code Not Approved");
							}
						}
						
						catch (Exception e)
						{
						}
						
						finally
						{
							// The finally block runs for both outcomes, so the dialog is dismissed
							// whenever onResult is reached.
							validateTask = null;
							if(progressDialog != null)
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}
				});
				
				validateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
				UiUtils.showToast(getContext(), R.string.no_internet);
		}
		
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Saving CODE_ALLOWED as false makes later loadAd calls take the locked branch; the code area
	 * is also greyed out and its inputs disabled.
	 */
	private void lockCodeEntry()
	{
		try
		{
			//lock out code entry.
			Prefs.putBoolean(getContext(), PrefKey.CODE_ALLOWED, false);
			
			getView().findViewById(R.id.viewCode).setBackgroundColor(getResources().getColor(R.color.prediction_disabled));
			getView().findViewById(R.id.viewCode).setEnabled(false);
			
			// These checks matter because the status callback started by pauseAd can call this
			// before loadAd assigns the fields.
			if(validateButton != null)
				validateButton.setEnabled(false);
			
			if(codeField != null)
				codeField.setEnabled(false);
		}
		
		catch (Exception e)
		{
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_invite, container, false);
	}
	
	/**
	 * Starts the status fetch, shows the cached code and install count, then enables or locks code
	 * entry.
	 */
	public void loadAd()
	{
		try
		{
			pauseAd();
			
			((TextView) getView().findViewById(R.id.lblCode)).setText(Prefs.getString(getContext(), PrefKey.ICODE));
			((TextView) getView().findViewById(R.id.lblInstalls)).setText(getString(R.string.installs_remaining, Prefs.getInt(getContext(), PrefKey.INSTALLS)));
			
			getView().findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					resumeAd();
				}
			});
			
			codeField = (EditText) getView().findViewById(R.id.txtCode);
			validateButton = (ImageView) getView().findViewById(R.id.btnValidate);
			// Entry is enabled only when codes are still allowed and the app is not premium;
			// otherwise it is locked at once.
			if(Prefs.getBoolean(getContext(), PrefKey.CODE_ALLOWED) && !App.isPremium)
			{
				validateButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// A code shorter than six characters, such as the five-character
							// "AB12C", shows an inline error and sends no request.
							if(codeField.length() < 6)
								codeField.setError("Please enter valid code");
							else
								destroyAd();
						}
						catch (Exception e)
						{
						}
					}
				});
				
				codeField.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						boolean handled = false;
						// The GO key is routed through the button so it gets the same length check
						// and attempt limit.
						if(actionId == EditorInfo.IME_ACTION_GO)
						{
							validateButton.performClick();
							handled = true;
						}
						return handled;
					}
				});
			}
			else
			{
				lockCodeEntry();
			}
		}
		
		catch (Exception e)
		{
		}
	}
	
	/**
	 * loadAd runs here because it needs getView, which exists once onCreateView has returned the
	 * inflated layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			loadAd();
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			// Sets the title and hides the keyboard on every resume, not only the first.
			setToolbarTitleRes(R.string.free_ad_removal);
			trackScreen("Invite Fragment");
			UiUtils.hideKeyboard(getActivity());
		}
		catch (Exception e)
		{
		}
	}
}
