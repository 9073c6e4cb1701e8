/*
 * Wraps a prebuilt SQLite file of transit routes, stops, directions and path points behind
 * SQLiteOpenHelper, which creates no schema of its own. importDatabase copies a file onto the
 * helper's database path. Query methods then open a readable database and map rows by column
 * position into Route or VehicleInfo through parseRoute and parseStop. Most of them close the
 * helper in a finally block, so each call reopens the database. getRoutesByMode and getNearbyStops
 * return FeedItem lists in which header items of type 4 are mixed in among route or stop items.
 */
package com.mellavio.citytransit.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.mellavio.citytransit.model.Direction;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lookups return null when nothing matches. Most single-result and list methods also return null
 * on any exception, while getNearbyStops, getModes and getRoutePaths return whatever list was
 * built before the failure.
 */
public class TransitDatabase extends SQLiteOpenHelper{
	
	/**
	 * Passed to the helper constructor and to getDatabasePath, so importDatabase writes to the
	 * same file the helper opens.
	 */
	public static String databaseName="cityTransitDB";
	public static int databaseVersion=1;

	public TransitDatabase(Context context) {
		super(context, databaseName, null, databaseVersion);
	}
	
	/**
	 * Reads the first eight columns of the current row as strings, in table order; getNearbyStops
	 * reads columns 2 and 3 of the same table as latitude and longitude. Any exception while
	 * reading the row yields null instead of a stop.
	 */
	private VehicleInfo parseStop(Cursor c) {
		VehicleInfo stop=null;
		try {
			stop=new VehicleInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
		} 
		catch(Exception e) {}
		return stop;
	}

	/**
	 * Columns 0 to 4 and 7 are read as strings and 5 and 6 as ints; column 5 is the mode that
	 * getRoutesByMode groups on. A read failure yields null.
	 */
	private Route parseRoute(Cursor c) {
		Route route=null;
		try {
			route=new Route(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5),c.getInt(6),c.getString(7));
		} catch(Exception e) {
		}
		return route;
	}
	
	/**
	 * Nothing is created here; the tables come from the file copied in by importDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Copies the file at dbPath over the database path in 1024-byte chunks, then deletes the
	 * source. Returns true once the copy finishes and false on any exception, including a missing
	 * source.
	 */
	public static boolean importDatabase(Context context, String dbPath) {
		try {
			final String inFileName = dbPath;
			String outFileName = context.getDatabasePath(databaseName).getPath();
			
			// The source is opened first, so a missing one leaves the current database in place.
			File ofile= new File(inFileName);
			InputStream myInput = new BufferedInputStream(new FileInputStream(ofile));
			
			/** if database file exists, delete it */
			File f = new File(outFileName);
			try {
				// Failures here are ignored; the FileOutputStream below creates or truncates the
				// file either way.
				if(f.exists()) f.delete();
				f.createNewFile();
			} catch(Exception ex) {}
			
			/** Open the empty db as the output stream */
			OutputStream myOutput = new FileOutputStream(outFileName);
			/** transfer bytes from the input file to the output file */
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			/** Close the streams */
			myOutput.flush();
			myOutput.close();
			myInput.close();
			/** done importing database successfully */
			try {
				// The source is removed only after both streams close; a failed delete is ignored
				// and the import still reports success.
				ofile.delete();
			} catch(Exception ex) {}
			return true;
		} 
		catch(Exception e) {}
		return false;
	}
	
	/**
	 * Only the first row matching both tag and agency is used.
	 */
	public Route findRoute(String tag, String agency) {
		Route route=null;
		try {
			Cursor c=getReadableDatabase().rawQuery("select * from routes where tag=? and agency=?", new String[] {tag, agency});
			if(c.moveToFirst()) {
				route=parseRoute(c);
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally {
			close();
		}
		return route;
	}
	
	/**
	 * First matches on title, route and agency among rows with a stop id. If that finds no row, or
	 * the row fails to parse, it falls back to tag and route alone, without the agency. For
	 * example, a stop whose title is not stored under its agency can still be found by its tag.
	 */
	public VehicleInfo findStop(VehicleInfo stop) {
		VehicleInfo vehicle=null;
		try {
			Cursor c=getReadableDatabase().rawQuery("select * from stops where title=? and route=? and stopid IS NOT NULL and agency=?", new String[] {stop.getStopName(),stop.getRoute(), stop.getAgency()});
			if(c.moveToFirst()) {
				vehicle=parseStop(c);
			}
			if(vehicle==null) {
				c.close();
				c=getReadableDatabase().rawQuery("select * from stops where tag=? and route=?", new String[] {stop.getTag(),stop.getRoute()});
				if(c.moveToFirst()) {
					vehicle=parseStop(c);
				}
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally {
			close();
		}
		return vehicle;
	}	

	/**
	 * Returns the first stop with this id, whatever its route or agency.
	 */
	public VehicleInfo findStopById(String id) {
		VehicleInfo vehicle=null;
		try {
			Cursor c=getReadableDatabase().rawQuery("select * from stops where stopid=?", new String[] {id});
			if(c.moveToFirst()) {
				vehicle=parseStop(c);
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally {
			close();
		}
		return vehicle;
	}

	/**
	 * Like findStopById, but also restricted to one route and one agency.
	 */
	public VehicleInfo findStopOnRoute(String id, String route, String agency) {
		VehicleInfo vehicle=null;
		try {
			Cursor c=getReadableDatabase().rawQuery("select * from stops where stopid=? and route=? and agency=?", new String[] {id, route, agency});
			if(c.moveToFirst()) {
				vehicle=parseStop(c);
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally {
			close();
		}
		return vehicle;
	}
	
	/**
	 * The result of getModes is discarded; the call only opens the database before the query.
	 */
	public List<FeedItem> getRoutesByMode() {
		List<FeedItem> routes=null;
		try {
			getModes();
			routes=new ArrayList<FeedItem>();
			
			Cursor cursor=getReadableDatabase().rawQuery("select * from routes ",null);
			if(cursor.moveToFirst()) {
				// A header is added each time column 5 differs from the previous row's value. The
				// query has no ORDER BY, so grouping follows the stored row order: modes 3, 3, 0
				// give a Bus header, two routes, a Streetcar header, then one route. A mode
				// outside 0 to 4 gets a header with empty text.
				int mode=-1;
				do {
					if(mode!=cursor.getInt(5)) {
						mode=cursor.getInt(5);
						String type="";
						switch(mode) {
						case 0:type="Streetcar";break;
						case 1:type="Subway/Metro";break;
						case 2:type="Rail";break;
						case 3:type="Bus";break;
						case 4:type="Boat";break;
						}
						routes.add(new FeedItem(type, 4));
					}
					routes.add(new FeedItem(parseRoute(cursor), 3));
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
			return null;
		} finally {
			close();
		}
		return routes;
	}

	/**
	 * Scans every stop that has a stop id and keeps those closer than distance, measured in metres
	 * by Location.distanceTo. Each kept stop stores its distance in kilometres, so 850 m is stored
	 * as 0.85. When unsorted is true, query order is kept and include_text is ignored.
	 */
	public List<FeedItem> getNearbyStops(double latitude, double longitude, float distance, boolean include_text, boolean unsorted) {
		List<FeedItem> stops=new ArrayList<FeedItem>();
		SQLiteDatabase db= getReadableDatabase();
		try {
			Location l1 = new Location("Point A"), l2 = new Location("Point B");
			l1.setLatitude(latitude);
			l1.setLongitude(longitude);
			// Columns 8, 9 and 10 are the route's mode, source and shortname, appended after the
			// eight stop columns. The join matches on route tag only.
			Cursor c=db.rawQuery("select s.*,r.mode,r.source,r.shortname from stops as s inner join routes as r on s.route = r.tag where stopid IS NOT NULL", null);
			if(c.moveToFirst()) {
				do {
					l2.setLatitude(c.getDouble(2));
					l2.setLongitude(c.getDouble(3));
					float dist=l1.distanceTo(l2);
					// The comparison is strict, so a stop exactly at the limit is left out.
					if(dist<distance) {
						stops.add(new FeedItem(new VehicleInfo(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),
					    		c.getString(5),c.getString(6),c.getString(7),dist/1000f,c.getInt(8), c.getInt(9), c.getString(10)),2));
					}
				}while(c.moveToNext());
			}
			c.close();
			if(!unsorted) {
				if(!include_text) {
					// Sorts by distance only, ascending.
					Collections.sort(stops, new Comparator<FeedItem>() {
						@Override
						public int compare(FeedItem lhs, FeedItem rhs) {
							VehicleInfo left=lhs.getVehicle(),right=rhs.getVehicle();
							return left.getDistance()>right.getDistance()?1:(left.getDistance()<right.getDistance()?-1:0);
						}
					});
				}
				else {
					// Stops are grouped by route, the routes in order of their names, and the stops
					// sharing a route are ordered by distance between themselves.
					Collections.sort(stops, new Comparator<FeedItem>() {
						@Override
						public int compare(FeedItem lhs, FeedItem rhs) {
							VehicleInfo left=lhs.getVehicle(),right=rhs.getVehicle();
							int value=left.getRoute().compareToIgnoreCase(right.getRoute());
							if(value==0) {
								value=left.getDistance()>right.getDistance()?1:(left.getDistance()<right.getDistance()?-1:0);
							}
							return value;
						}
					});
					// insert a route header before each group of stops
					String latestRoute = "";
					// Inserting a header at i moves the current stop to i+1. On the next pass its
					// route matches latestRoute, so it does not get a second header.
					for(int i=0; i<stops.size();i++) {
						VehicleInfo stop=stops.get(i).getVehicle();
						if(latestRoute.equalsIgnoreCase(stop.getRoute())==false) {
							// The route is looked up by the stop's route and agency; the header
							// text is that route's title.
							stops.add(i,new FeedItem(findRoute(stop.getRoute(), stop.getAgency()).getTitle(), 4));
							latestRoute=stop.getRoute();
						}
					}
				}
			}
		} catch(Exception e) {
		}
		finally {
			// An exception anywhere above still returns the stops collected up to that point.
			db.close();
		}
		return stops;
	}

	/**
	 * Matches tag, route and agency and returns the first matching row.
	 */
	public VehicleInfo findStopByTag(String tag, String route, String agency) {
		VehicleInfo vehicle=null;
		try {
			Cursor c=getReadableDatabase().rawQuery("select * from stops where tag=? and route=? and agency=?", new String[] {tag, route, agency});
			if(c.moveToFirst()) {
				vehicle=parseStop(c);
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally {
			close();
		}
		return vehicle;
	}
	
	/**
	 * Returns each distinct mode in the routes table, or an empty list on error. Unlike the
	 * lookups, it does not close the database.
	 */
	public List<Integer> getModes() {
		List<Integer> modes=new ArrayList<Integer>();
		try {
			getReadableDatabase();
			Cursor cursor=getReadableDatabase().rawQuery("select distinct(mode) from routes",null);
			if(cursor.moveToFirst()) {
				do {
					modes.add(cursor.getInt(0));
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
		}
		return modes;
	}
	
	/**
	 * Builds one inner list per row of path for the route, each filled from points by a separate
	 * query, keeping the order in which points come back. A failure keeps the paths read so far.
	 */
	public List<List<LatLng>> getRoutePaths(String route) {
		List<List<LatLng>> path=new ArrayList<List<LatLng>>();
		SQLiteDatabase db=getReadableDatabase();
		try {
			Cursor cursor=db.query("path", new String[] {"id"}, "route=?", new String[] {route}, null, null, null);
			if(cursor.moveToFirst()) {
				do
				{
					String pid=cursor.getString(cursor.getColumnIndex("id"));
					Cursor points=db.query("points", new String[] {"lat","lon"}, "path=?", new String[] {pid}, null, null, null);
					List<LatLng> pathPoints=new ArrayList<LatLng>();
					if(points.moveToFirst()) {
						do
						{
							pathPoints.add(new LatLng(points.getDouble(points.getColumnIndex("lat")),points.getDouble(points.getColumnIndex("lon"))));
						}
						while(points.moveToNext());
					}
					points.close();
					path.add(pathPoints);
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
		}finally {
			db.close();
		}
		return path;
	}
	
	/**
	 * One Direction per title and towards pair stored for the route and agency.
	 */
	public List<Direction> getDirections(String routeTag, String agency) {
		List<Direction> directions=null;
		try {
			directions=new ArrayList<Direction>();
			Cursor c=getReadableDatabase().rawQuery("select title,towards from directions where route=? and agency=?", new String[] {routeTag, agency});
			if(c.moveToFirst()) {
				do {
					directions.add(new Direction(c.getString(0),c.getString(1)));
				} while(c.moveToNext());
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally{
			close();
		}
		return directions;
	}

	/**
	 * Returns each distinct towards value once, so directions sharing a destination collapse into
	 * one entry.
	 */
	public List<Direction> getTowards(String routeTag, String agency) {
		List<Direction> directions=null;
		try {
			directions=new ArrayList<Direction>();
			Cursor c=getReadableDatabase().rawQuery("select distinct towards from directions where route=? and agency=?", new String[] {routeTag, agency});
			if(c.moveToFirst()) {
				do {
					directions.add(new Direction(c.getString(0)));
				} while(c.moveToNext());
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally{
			close();
		}
		return directions;
	}

	/**
	 * Each stop row is wrapped as a FeedItem of type 6; any exception returns null.
	 */
	public List<FeedItem> getStopsTowards(String routeTag, String towards, String agency) {
		List<FeedItem> stops=null;
		try {
			stops=new ArrayList<FeedItem>();
			Cursor c=getReadableDatabase().rawQuery("select * from stops where route=? and agency=? and towards in (?,?)", new String[] {routeTag, agency, towards});
			if(c.moveToFirst()) {
				do {
					stops.add(new FeedItem(parseStop(c),6));
				} while(c.moveToNext());
			}
			c.close();
		} catch(Exception e) {
			return null;
		} finally{
			close();
		}
		return stops;
	}
	
	/**
	 * The statements run in order. An error from any one, such as an index name that already
	 * exists, skips the rest without reporting it.
	 */
	public void createIndexes() {
		SQLiteDatabase db=getWritableDatabase();
		try {
			db.execSQL("CREATE INDEX route_index ON routes(tag,source)");
			db.execSQL("CREATE INDEX agency_stops ON stops(tag,agency,stopid,towards)");
			db.execSQL("CREATE INDEX towards_direction ON directions(towards,agency)");
			db.execSQL("CREATE INDEX route_path ON path(route,agency)");
		} catch(Exception e) {
			
		} finally {
			db.close();
		}
	}
}
