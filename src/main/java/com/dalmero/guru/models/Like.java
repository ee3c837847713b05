package com.dalmero.guru.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like model. An id of -1 means that value was never received.
 */
public class Like 
{
	//variables
	public int likeId;
	public int setId;
	public int userId;
	
	//json parsing fields
	private static String kLikeId= "like_id";
	private static String kSetId = "set_id";
	private static String kUserId = "user_id";
    
    //constructors
    public Like()
    {
	    baseInit(); //for first time initialization (set default values)
    }
    public Like(JSONObject data)
    {
	    baseInit(); //for first time initialization (set default values)
	    updateData(data); //updates all variables with respect to json
    }
    
    //base init method for setting default values
    public void baseInit()
    {
    	likeId = -1;
    	setId = -1;
    	userId = -1;
    }
    
    //parsing data from JSON object to class object
    public void updateData(JSONObject data)
    {
	    try 
	    {
	    	// Missing keys leave current values. A value of the wrong type stops parsing at that
	    	// key, and earlier fields stay updated.
	    	if(data.has(kLikeId)) likeId = data.getInt(kLikeId);
	        if(data.has(kSetId)) setId = data.getInt(kSetId); 
	        if(data.has(kUserId)) userId = data.getInt(kUserId); 
		} 
	    catch (JSONException e) 
	    {
	    	Log.w(this.getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
    }
        
    //parsing data from class object to JSON object
    public JSONObject toJSON()
    {
	    // Keys match updateData, so new Like(toJSON()) reproduces the same ids.
	    JSONObject obj = new JSONObject();
	    
	    try 
	    {
	    	obj.put(kLikeId, likeId);
	        obj.put(kSetId, setId);
	        obj.put(kUserId, userId);
		} 
	    catch (JSONException e) 
	    {
	    	Log.w(this.getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
        return obj;
    }
}
