package com.branetor.chordsbook.services;

import com.foxykeep.datadroid.requestmanager.Request;

public class ChordServerRequestFactory {

	// Define all the type of request
    public static final int REQUEST_ARTIST = 0;
    /**
     * These values are matched in ChordService, so each must stay distinct and in step with it.
     */
    public static final int REQUEST_SONG = 10;
    public static final int REQUEST_SOURCE = 20;

    /**
     * Fill request to set rows count and page number
     * @param request request to fill
     * @param rowsCount
     * @param pageNumber
     */
    public static void setRowsCountAndPageNumber(Request request, int rowsCount, int pageNumber) {
        // Zero or negative values leave the key out so the server uses its own paging defaults.
        if(rowsCount > 0){
        	request.put("count", Integer.toString(rowsCount));
        }
        
        if(pageNumber > 0){
        	request.put("page", Integer.toString(pageNumber));
        }
    }
    
	/** Return a request to get all artists from the server */
	public static Request getArtists() 
	{
        Request request = new Request(REQUEST_ARTIST);
        return request;
	}        
	
	/** Return a request to get artists whose name contains the given text */
	public static Request getArtistByNameContains(String artistName)
	{
		Request request = new Request(REQUEST_ARTIST);
		// requestType chooses the server-side query variant within the same request kind; no
		// requestType means fetch all.
		request.put("requestType", 2);
		request.put("artistNameContains", artistName);
		return request;
	}	
	
	/** Return a request to get all song of an artist by its ID */
	public static Request getSongsByArtistId(int artistId) 
	{
        Request request = new Request(REQUEST_SONG);
        request.put("requestType", 1);
        request.put("artistId", Integer.toString(artistId));
        return request;
	}        
	
	/** Return a request to get songs by a list of song IDs */
	public static Request getSongsByIds(int[] songIds) 
	{
        Request request = new Request(REQUEST_SONG);
        request.put("requestType", 2);
        // Builds a comma-separated list, for example {3, 7, 12} gives "3,7,12"; an empty array
        // sends an empty string.
        String strSongIds = "";
        for(int i = 0; i < songIds.length; i++){
        	strSongIds += Integer.toString(songIds[i]) + ",";
        }
        if(strSongIds.length() > 0){
        	// Drops the trailing comma added after the last id.
        	strSongIds = strSongIds.substring(0, strSongIds.length() - 1);
        }
        request.put("songId", strSongIds);
        return request;
	}       
	
	/** Return a request to get songs whose name contains the given text */
	public static Request getSongsByNameContains(String songName)
	{
		Request request = new Request(REQUEST_SONG);
		request.put("requestType", 3);
		request.put("songNameContains", songName);
		return request;
	}		
	
	/** Return a request to get songs whose name or text contains the given text */
	public static Request getSongsByNameAndTextContains(String token)
	{
		Request request = new Request(REQUEST_SONG);
		request.put("requestType", 4);
		request.put("songTextOrNameContains", token);
		return request;
	}			
	
	/** Return a request to get all sources from the server */
	public static Request getSources() 
	{
        Request request = new Request(REQUEST_SOURCE);
        return request;
	}        
}
