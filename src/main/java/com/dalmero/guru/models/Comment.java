package com.dalmero.guru.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment model. An id of -1 or an empty string marks a field not yet received.
 */
public class Comment 
{
    //variables
    public int commentId;
    public int setId;
    public User user;
    public String commentText;
    public long commentEpoch;
    public String commentCode;
    
    //json parsing fields
    private static String kCommentId = "comment_id";
    private static String kSetId = "set_id";
    private static String kCommentText = "comment_text";
    private static String kCommentEpoch = "comment_epoch";
    private static String kCommentCode = "comment_code";
    private static String kUser = "user";
 
    
    //constructors
    public Comment()
    {
	    baseInit(); //for first time initialization (set default values)
    }
    public Comment(JSONObject data)
    {
	    baseInit(); //for first time initialization (set default values)
	    updateData(data); //updates all variables with respect to json
    }
    
    //base init method for setting default values
    public void baseInit()
    {
    	commentId = -1;
    	setId = -1;
    	commentText = "";
    	commentEpoch = 0;
    	commentCode = "";
    	// user is never null after baseInit, so toJSON can call user.toJSON directly.
    	user = new User();
    }
    
    //parsing data from JSON object to class object
    public void updateData(JSONObject data)
    {
	    try 
	    {
	    	// Only keys present in data overwrite fields. A value of the wrong type throws and
	    	// stops parsing there: fields before it keep their new values and later ones keep
	    	// their old values.
	    	if(data.has(kCommentId)) commentId = data.getInt(kCommentId);  
	    	if(data.has(kSetId)) setId = data.getInt(kSetId);  
	    	// A present user key replaces the whole User rather than merging into it.
	    	if(data.has(kUser)) user = new User(data.getJSONObject(kUser));  
	        if(data.has(kCommentText)) commentText = data.getString(kCommentText);   //apply checks if data stored might be empty 
	        if(data.has(kCommentEpoch)) commentEpoch = data.getLong(kCommentEpoch);   //(eg: optional fields)
	        if(data.has(kCommentCode)) commentCode = data.getString(kCommentCode);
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
	    // Uses the same keys updateData reads, so new Comment(toJSON()) restores every field.
	    JSONObject obj = new JSONObject();
	    
	    try 
	    {
	    	obj.put(kCommentId, commentId);
	        obj.put(kSetId, setId);
	        obj.put(kCommentText, commentText);
	        obj.put(kCommentEpoch, commentEpoch);
	        obj.put(kCommentCode, commentCode);
	        obj.put(kUser, user.toJSON());
		} 
	    catch (JSONException e) 
	    {
	    	Log.w(this.getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
    	
        return obj;
    }
}
