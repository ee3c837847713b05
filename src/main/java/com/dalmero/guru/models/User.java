package com.dalmero.guru.models;

import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User model, built from server JSON or from a Facebook GraphUser.
 */
public class User 
{
    //variables
    public int userId;
    public String username;
    public String fbId;
    public String email;
    
    //json parsing fields
    private static String kUserId = "user_id";
    private static String kUsername = "username";
    private static String kFbId = "fb_id";
    private static String kEmail = "email";
    
    //constructors
    public User()
    {
	    baseInit(); //for first time initialization (set default values)
    }
    public User(JSONObject data)
    {
	    baseInit(); //for first time initialization (set default values)
	    updateData(data); //updates all variables with respect to json
    }
    
    /**
     * userId stays -1 because only Facebook profile fields are read. A null graphUser yields the
     * defaults, and a missing email becomes an empty string.
     */
    public User(GraphUser graphUser)
    {
	    baseInit(); //for first time initialization (set default values)
	    if(graphUser != null) //parsing from graph user to our class
	    {
	    	fbId = graphUser.getId();
	    	username = graphUser.getName();
	    	if(graphUser.getProperty("email") != null) {
	    		email = graphUser.getProperty("email").toString();
	    	} else {
	    		email = "";
	    	}	  	
	    }
    }
    
    //base init method for setting default values
    public void baseInit()
    {
    	userId = -1;
    	username = "";
    	fbId = "";
    	email = "";
    }
    
    //parsing data from JSON object to class object
    public void updateData(JSONObject data)
    {
	    try 
	    {
	    	// Missing keys keep their current values, which lets updateCurrentUser merge partial
	    	// data.
	    	if(data.has(kUserId)) userId = data.getInt(kUserId);  
	    	if(data.has(kUsername)) username = data.getString(kUsername);  
	        if(data.has(kFbId)) fbId = data.getString(kFbId); 
	        if(data.has(kEmail)) email = data.getString(kEmail); 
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
	    // Keys match updateData, so the JSON stored by UserManager reloads through
	    // User(JSONObject).
	    JSONObject obj = new JSONObject();
	    
	    try 
	    {
	    	obj.put(kUserId, userId);
	        obj.put(kUsername, username);
	        obj.put(kFbId, fbId);
	        obj.put(kEmail, email);
		} 
	    catch (JSONException e) 
	    {
	    	Log.w(this.getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
    	
        return obj;
    }
    
}
