/*
 * Holds one transit agency's descriptive data, its coordinates kept as text, and a list of named
 * maps, all filled through plain setters with no checks. getAllFields folds several of the text
 * fields into one lowercase string. Each setter stores the reference it is given, so a list passed
 * to setMaps stays shared with the caller.
 */
package com.mellavio.transitprediction.Model;

import java.util.List;
import java.util.Locale;

public class Agency {
    private String city;
	 private int dbVersion;
    private int img;
    private String lat;
    private String lon;
    private String regionTitle;
    private String tag;
    private String title;
    /**
     * getMaps hands back this same list, so edits made by a caller show up in the agency.
     */
    private List<AgencyMap> maps;
	 private String twitterId;
	 private String weatherCity;
    
    public String getAllFields()
    {
        // Tag, title and regionTitle are joined with single spaces, but city follows regionTitle
        // with no space. For example, tag "ab", title "Metro", regionTitle "East" and city "Town"
        // give "ab metro easttown". A null field appears as the text "null". Lowercasing uses the
        // device's default locale, so the same input can lower differently under different
        // locales.
        return (tag + " "  + title + " " + regionTitle + city).toLowerCase(Locale.getDefault());
    }
    
    public String getCity() {
        return city;
    }

	 public int getDbVersion() {
		 return dbVersion;
	 }

    public int getImg() {
        return img;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
    
    public List<AgencyMap> getMaps() {
		return maps;
	}

	public String getRegionTitle() {
        return regionTitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
	 public String getTwitterId() {
		 return twitterId;
	 }
	 public String getWeatherCity() {
		 return weatherCity;
	 }
    public void setCity(String city) {
        this.city = city;
    }

	 public void setDbVersion(int dbVersion) {
		 this.dbVersion = dbVersion;
	 }

    public void setImg(int img) {
        this.img = img;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
    
    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMaps(List<AgencyMap> maps) {
		this.maps = maps;
	}

	public void setRegionTitle(String regionTitle) {
        this.regionTitle = regionTitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
	 public void setTwitterId(String twitterId) {
		 this.twitterId = twitterId;
	 }
	 public void setWeatherCity(String weatherCity) {
		 this.weatherCity = weatherCity;
	 }

    /**
     * Pairs a title with a name for one entry in an agency's map list.
     */
    public static class AgencyMap
    {
        String name;
        String title;

        /**
         * Takes title before name, the reverse of the field order, so callers must pass the
         * arguments in this order.
         */
        public AgencyMap(String title, String name)
        {
            this.title = title;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
