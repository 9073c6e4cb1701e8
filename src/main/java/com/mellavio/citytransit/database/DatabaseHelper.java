/*
 * Keeps the user's favourite stops, recent stops and saved routes in a local SQLite database and
 * turns rows into FeedItem lists for the screens. The tables are made by createTables, widened by
 * addModeColumns and renumbered by remapModes, since onCreate and onUpgrade are empty. Most
 * methods open the database through the helper and close it when done, so later calls reopen it.
 * Lists are limited to the agencies in App.agencies, which is pasted into an SQL IN clause and
 * must read as a valid value list. syncFavorites and removeMissingFavorites check saved rows
 * against a TransitDatabase.
 */
package com.mellavio.citytransit.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static String databaseName = "appDB";
	public static int databaseVersion = 1;

	public DatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Reads one favorites row by position: 0 id, 1 tag, 2 title, 3 lat, 4 lon, 5 stopid, 6
	 * towards, 7 route, 8 sort_order, 9 agency, 10 mode, 11 source, 12 shortname, as createTables
	 * orders them. Returns null if any column read fails.
	 */
	private VehicleInfo readStop(Cursor cur) {
		VehicleInfo stop = null;
		try {

			stop = new VehicleInfo(cur.getInt(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6),cur.getString(7),cur.getInt(8),cur.getString(9),cur.getInt(10),cur.getInt(11),cur.getString(12));
		} catch (Exception e) {
		}
		return stop;
	}

	/**
	 * Returns the saved route's id, or 0 when no row matches or the query fails.
	 */
	public int getFavoriteRouteId(String tag, String agency) {
		int id = 0;
		try {
			Cursor cur = getReadableDatabase().rawQuery(
					"select id from routes where agency=? and tag=?",
					new String[] { agency, tag });
			if (cur.getCount() > 0) {
				cur.moveToNext();
				id = cur.getInt(0);
			}
			cur.close();
		} catch (Exception e) {
			this.close();
		}
		return id;
	}
	/**
	 * Has to run before any other method, since onCreate makes no tables; if the first table
	 * already exists, execSQL throws and the later CREATE statements do not run.
	 */
	public void createTables() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER,source INTEGER,shortname TEXT)");
			db.execSQL("CREATE TABLE recent_stops (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT, stopid TEXT,towards TEXT, route TEXT, agency TEXT,mode INTEGER,source INTEGER,shortname TEXT)");
			db.execSQL("CREATE TABLE routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER,source INTEGER,shortname TEXT)");
			close();
		} catch (Exception e) {
		}
	}
	/**
	 * Repairs favourite stops whose saved stop id no longer matches a stop on their route in db:
	 * the stop is found again by tag and its current stop id written back. Only items whose
	 * getVehicle is non-null are looked at.
	 */
	public void syncFavorites(TransitDatabase db) {
		try {
			for (FeedItem f : getFavorites()) {
				if (f.getVehicle() != null
						&& db.findStopOnRoute(f.getVehicle().getStopId(),
								f.getVehicle().getRoute(), f.getVehicle().getAgency()) == null) {
					VehicleInfo v = db.findStopByTag(f.getVehicle().getTag(),
							f.getVehicle().getRoute(), f.getVehicle().getAgency());
					if (v != null) {
						// updateFavoriteStopId closes the helper after each write, and the next
						// write reopens it.
						updateFavoriteStopId(f.getVehicle(), v);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			this.close();
		}
	}

	/**
	 * Adds s to recent_stops unless a row for the same stop exists: with a stop id the match is on
	 * stopid, route and agency, without one on tag, route and agency. A failed lookup skips the
	 * insert, and the database is closed on every path.
	 */
	public void saveRecentStop(VehicleInfo s) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor r = null;
			try {
				if (s.getStopId() == null) {
					s.setStopId(null);
					r = db.query("recent_stops", new String[] { "id" },
							"tag=? and route=? and agency=?", new String[] {
								s.getTag(), s.getRoute(), s.getAgency() },
									null, null, null, null);
				} else {
					r = db.query("recent_stops", new String[] { "id" },
							"stopid=? and route=? and agency=?",
							new String[] { s.getStopId(), s.getRoute(), s.getAgency() }, null,
							null, null, null);
				}
				// A duplicate is dropped, not moved up, so the row keeps its old id and its place
				// in the newest-first order of getRecentStops.
				if (r.getCount() > 0) {
					r.close();
					return;
				} else {
					r.close();
				}
			} catch (Exception e) {
				return;
			}

			try {
				Cursor c = null;
				if (s.getStopId() == null) {
					// The 10 values go in the listed column order, so keep the two lists in step.
					c = getWritableDatabase()
							.rawQuery(
									"insert into recent_stops (tag,title,lat,lon,towards,route,agency,mode,source,shortname) values (?,?,?,?,?,?,?,?,?,?)",
									new String[] { s.getTag(), s.getStopName(),
										s.getLat(), s.getLon(),
											s.getTowards(), s.getRoute(), s.getAgency(),String.valueOf(s.getMode()),
											""+s.getSource(),s.getShortName() });
				} else {

					c = getWritableDatabase()
							.rawQuery(
									"insert into recent_stops (tag,title,lat,lon,stopid,towards,route,agency,mode,source,shortname) values (?,?,?,?,?,?,?,?,?,?,?)",
									new String[] { s.getTag(), s.getStopName(),
										s.getLat(), s.getLon(),
											s.getStopId(), s.getTowards(),
											s.getRoute(), s.getAgency(),String.valueOf(s.getMode()),
											""+s.getSource(),s.getShortName() });

				}
				// rawQuery runs the statement only once the cursor is stepped, so this moveToNext
				// is what performs the insert; the rawQuery writes below rely on the same step.
				c.moveToNext();
				c.close();
			} catch (Exception e) {
			}
		} finally {
			db.close();
		}
	}

	/**
	 * True once the delete has run, whether or not a row had that id; false only when an exception
	 * is thrown.
	 */
	public boolean deleteFavorite(int id) {
		try {
			Cursor c = getWritableDatabase().rawQuery(
					"delete from favorites where id=" + id, null);
			c.moveToNext();
			c.close();
			return true;
		} catch (Exception e) {
			this.close();
		}
		return false;

	}

	public boolean renameFavorite(int id, String title) {
		try {
			Cursor c = getWritableDatabase().rawQuery(
					"update favorites set title=? where id=" + id,
					new String[] { title });
			c.moveToNext();
			c.close();
			return true;
		} catch (Exception e) {
			this.close();
		}
		return false;
	}

	/**
	 * Inserts only when no row has the same agency and tag; true means a new row, so an existing
	 * route gives false just as a failure does.
	 */
	public boolean saveRoute(Route r) {

		try {
			int count = 0;
			Cursor c = getReadableDatabase().rawQuery(
					"select count(*) from routes where agency=? and tag=?",
					new String[] { r.getAgency(), r.getTag() });
			c.moveToNext();
			count = c.getInt(0);
			c.close();
			if (count == 0) {
				c = getWritableDatabase()
						.rawQuery(
								"insert into routes (tag,title,color,opposite_color,agency,mode,source,shortname) values (?,?,?,?,?,?,?,?)",
								new String[] { r.getTag(), r.getTitle(), r.getColor(), r.getOppositeColor(),
										r.getAgency(),String.valueOf(r.getMode()),String.valueOf(r.getSource()),r.getShortName() });
				c.moveToNext();
				c.close();
				return true;
			}
		} catch (Exception e) {
			this.close();
		}
		return false;
	}

	public boolean updateFavoriteStopId(VehicleInfo f, VehicleInfo v) {
		try {
			Cursor c = getWritableDatabase().rawQuery(
					"update favorites set stopid=? where id="
							+ f.getId(),
							new String[] { v.getStopId() });
			c.moveToNext();
			c.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			this.close();
		}
	}

	/**
	 * A new favourite goes last: it gets one more than the highest sort_order, so with orders 1, 2
	 * and 5 it gets 6.
	 */
	public boolean addFavorite(VehicleInfo v, String alias) {
		try {
			int maxOrder = 0;
			Cursor cur = getReadableDatabase().rawQuery(
					"select max(sort_order) from favorites", null);
			cur.moveToNext();
			maxOrder = cur.getInt(0);
			cur.close();
			maxOrder++;
			Cursor c = null;
			// Without a stop id the stopid column is left out of the insert and stays NULL.
			if (v.getStopId() == null) {
				c = getWritableDatabase()
						.rawQuery(
								"insert into favorites (tag,title,lat,lon,towards,route,sort_order,agency,mode,source,shortname) values (?,?,?,?,?,?,?,?,?,?,?)",
								new String[] { v.getTag(), alias, v.getLat(),
									v.getLon(), v.getTowards(),
										v.getRoute(), "" + maxOrder, v.getAgency(),String.valueOf(v.getMode()),
										""+v.getSource(),v.getShortName() });
			} else {
				c = getWritableDatabase()
						.rawQuery(
								"insert into favorites (tag,title,lat,lon,stopid,towards,route,sort_order,agency,mode,source,shortname) values (?,?,?,?,?,?,?,?,?,?,?,?)",
								new String[] { v.getTag(), alias, v.getLat(),
									v.getLon(), v.getStopId(),
										v.getTowards(), v.getRoute(),
										"" + maxOrder, v.getAgency(),String.valueOf(v.getMode()),
										""+v.getSource(),v.getShortName() });
			}
			c.moveToNext();
			c.close();
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	public boolean removeFavorite(String stopId, String tag, String route,
			String agency) {
		try {
			Cursor c = null;
			// A stop saved without a stop id is matched by its tag, as isFavorite finds it.
			if (stopId == null) {
				c = getWritableDatabase()
						.rawQuery(
								"delete from favorites where tag=? and route=? and agency=?",
								new String[] { tag, route, agency });
			} else {
				c = getWritableDatabase()
						.rawQuery(
								"delete from favorites where stopid=? and route=? and tag=? and agency=?",
								new String[] { stopId, route, tag, agency });
			}
			c.moveToNext();
			c.close();
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	/**
	 * Order of the result: a "Stops" item made with 4, the saved stops, then a "Routes" item and
	 * every route from getRoutes; the labels appear only when their section has rows. No rows give
	 * an empty list, any failure gives null.
	 */
	public List<FeedItem> getFavorites() {
		try {
			List<FeedItem> favs = new ArrayList<FeedItem>();
			Cursor cur = getReadableDatabase().rawQuery(
					"select * from favorites where agency in (" + App.agencies + ")",
					null);
			if (cur.moveToFirst()) {
				do {
					favs.add(new FeedItem(readStop(cur), 0));
				} while (cur.moveToNext());
			}
			cur.close();
			if (favs.size() > 0) {
				favs.add(0, new FeedItem("Stops", 4));
			}

			List<FeedItem> routes = getRoutes();
			if (routes != null && routes.size() > 0) {
				favs.add(new FeedItem("Routes", 4));
				favs.addAll(routes);
			}
			return favs;
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
	}
	public void removeMissingFavorites(TransitDatabase db) {
		try {
			for (FeedItem f : getRoutes()) {
				// Saved routes that db can no longer find by tag and agency are deleted; if
				// getRoutes returns null the loop throws and nothing is removed.
				if (f.getRoute() != null&&db.findRoute(f.getRoute().getTag(), f.getRoute().getAgency())==null) {
						deleteRoute(f.getRoute().getId());				
				}
			}
		} catch (Exception e) {
		} finally {
			this.close();
		}
	}

	public boolean deleteRoute(int id) {
		try {
			Cursor c = getWritableDatabase().rawQuery(
					"delete from routes where id=" + id, null);
			c.moveToNext();
			c.close();
			return true;
		} catch (Exception e) {
			this.close();
		}
		return false;

	}

	/**
	 * With a stop id the tag is not compared, so any favourite with that stop id, route and agency
	 * counts.
	 */
	public boolean isFavorite(String stopId, String tag, String route,
			String agency) {
		try {
			Cursor r = null;
			if (stopId == null) {
				r = getReadableDatabase()
						.rawQuery(
								"select id from favorites where tag=? and route=? and agency=?",
								new String[] { tag, route, agency });
			} else {
				r = getReadableDatabase()
						.rawQuery(
								"select id from favorites where stopid=? and route=? and agency=?",
								new String[] { stopId, route, agency });
			}
			// The cursor is closed before the answer; the finally block closes the helper.
			boolean found = r.getCount() > 0;
			r.close();
			if (found) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			this.close();
		}
		return false;
	}

	/**
	 * Unlike getFavorites, a failure here still returns what was read so far, possibly an empty
	 * list, never null.
	 */
	public List<FeedItem> getRecentStops() {
		List<FeedItem> stops = new ArrayList<FeedItem>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery(
					"select * from recent_stops where agency in (" + App.agencies + ") order by id desc",
					null);
			// keep only the 10 newest recent stops of the current agencies
			if (c.getCount() > 10) {
				c.close();
				// With 13 rows for the current agencies, the subquery keeps the 10 highest ids and
				// the 3 lowest are deleted before the list is read again; rows of other agencies
				// are not touched.
				db.execSQL("DELETE FROM recent_stops WHERE agency in ("+App.agencies+") and id NOT IN ( SELECT id FROM recent_stops where agency in (" + App.agencies + ") ORDER BY id DESC LIMIT 10)");
				c = db.rawQuery(
						"select * from recent_stops where agency in (" + App.agencies + ") order by id desc",
						null);
			}
			if (c.moveToFirst()) {
				do {
					// recent_stops has no sort_order, so its later columns sit one place earlier
					// than in favorites: index 8 is agency here, and 0 is passed in the sort-order
					// position.
					stops.add(new FeedItem(new VehicleInfo(c.getInt(0),
									c.getString(1), c.getString(2),
									c.getString(3), c.getString(4),
									c.getString(5), c.getString(6),
									c.getString(7),0,c.getString(8),c.getInt(9),c.getInt(10),c.getString(11)),1));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		if (stops.size() > 0) {
			stops.add(0, new FeedItem("Recent Stops", 4));
		}
		return stops;
	}

	public List<FeedItem> getRoutes() {

		try {
			List<FeedItem> routes = new ArrayList<FeedItem>();
			Cursor cur = getReadableDatabase().rawQuery(
					"select * from routes where agency in (" + App.agencies + ")",
					null);
			if (cur.moveToFirst()) {
				do {
					// Columns by position: 0 id, 1 tag, 2 title, 3 color, 4 opposite_color, 5
					// agency, 6 mode, 7 source, 8 shortname.
					routes.add(new FeedItem(new Route(cur.getInt(0),
									cur.getString(1), cur.getString(2),
									cur.getString(3), cur.getString(4),
									cur.getString(5),cur.getInt(6),cur.getInt(7),cur.getString(8))
							,3));
				} while (cur.moveToNext());
			}
			cur.close();
			return routes;
		} catch (Exception e) {
		} finally {
			this.close();
		}
		return null;
	}
	/**
	 * Adds mode, source and shortname to all three tables, then sets mode 0, source 0 and the tag
	 * or route as short name. The statements share one try, so a column that already exists stops
	 * all the rest; the database is closed either way.
	 */
	public void addModeColumns() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("ALTER TABLE routes ADD COLUMN mode INTEGER");
			db.execSQL("ALTER TABLE routes ADD COLUMN source INTEGER");
			db.execSQL("ALTER TABLE routes ADD COLUMN shortname TEXT");
			db.execSQL("ALTER TABLE favorites ADD COLUMN mode INTEGER");
			db.execSQL("ALTER TABLE favorites ADD COLUMN source INTEGER");
			db.execSQL("ALTER TABLE favorites ADD COLUMN shortname TEXT");
			db.execSQL("ALTER TABLE recent_stops ADD COLUMN mode INTEGER");
			db.execSQL("ALTER TABLE recent_stops ADD COLUMN source INTEGER");
			db.execSQL("ALTER TABLE recent_stops ADD COLUMN shortname TEXT");
			db.execSQL("UPDATE routes set mode=0,source=0,shortname=tag");
			db.execSQL("UPDATE favorites set mode=0,source=0,shortname=route");
			db.execSQL("UPDATE recent_stops set mode=0,source=0,shortname=route");
			
		} catch (Exception e) {
		}
		finally
		{
			db.close();
		}
	}
	/**
	 * Renumbers mode in all three tables in one transaction: old 0 becomes 3, 1 stays 1, 2 becomes
	 * 0, 3 becomes 2 and 4 stays 4.
	 */
	public void remapModes()
	{
		SQLiteDatabase db = getWritableDatabase();
		try {
			// move the old modes to temporary values 8-12 first, then to the new modes
			db.beginTransaction();
			// Passing through 8 to 12 keeps the steps apart: mapping 0 straight to 3 and then 3 to
			// 2 would turn former 0 rows into 2. Rows holding 8 to 12 before the call are
			// renumbered as well.
			db.execSQL("UPDATE routes set mode= 8 Where mode = 0");
			db.execSQL("UPDATE favorites set mode= 8 Where mode = 0");
			db.execSQL("UPDATE recent_stops set mode= 8 Where mode = 0");
			
			db.execSQL("UPDATE routes set mode= 9 Where mode = 1");
			db.execSQL("UPDATE favorites set mode= 9 Where mode = 1");
			db.execSQL("UPDATE recent_stops set mode= 9 Where mode = 1");
			
			db.execSQL("UPDATE routes set mode= 10 Where mode = 2");
			db.execSQL("UPDATE favorites set mode= 10 Where mode = 2");
			db.execSQL("UPDATE recent_stops set mode= 10 Where mode = 2");
			
			db.execSQL("UPDATE routes set mode= 11 Where mode = 3");
			db.execSQL("UPDATE favorites set mode= 11 Where mode = 3");
			db.execSQL("UPDATE recent_stops set mode= 11 Where mode = 3");
			
			db.execSQL("UPDATE routes set mode= 12 Where mode = 4");
			db.execSQL("UPDATE favorites set mode= 12 Where mode = 4");
			db.execSQL("UPDATE recent_stops set mode= 12 Where mode = 4");
			
			db.execSQL("UPDATE routes set mode= 3 Where mode = 8");
			db.execSQL("UPDATE favorites set mode= 3 Where mode = 8");
			db.execSQL("UPDATE recent_stops set mode= 3 Where mode = 8");
			
			db.execSQL("UPDATE routes set mode= 1 Where mode = 9");
			db.execSQL("UPDATE favorites set mode= 1 Where mode = 9");
			db.execSQL("UPDATE recent_stops set mode= 1 Where mode = 9");
			
			db.execSQL("UPDATE routes set mode= 0 Where mode = 10");
			db.execSQL("UPDATE favorites set mode= 0 Where mode = 10");
			db.execSQL("UPDATE recent_stops set mode= 0 Where mode = 10");
			
			db.execSQL("UPDATE routes set mode= 2 Where mode = 11");
			db.execSQL("UPDATE favorites set mode= 2 Where mode = 11");
			db.execSQL("UPDATE recent_stops set mode= 2 Where mode = 11");
			
			db.execSQL("UPDATE routes set mode= 4 Where mode = 12");
			db.execSQL("UPDATE favorites set mode= 4 Where mode = 12");
			db.execSQL("UPDATE recent_stops set mode= 4 Where mode = 12");
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}
		finally
		{
			// Ended on every path, so a failed step rolls the remap back before the close.
			if (db.inTransaction())
				db.endTransaction();
			db.close();
		}
	}
}
