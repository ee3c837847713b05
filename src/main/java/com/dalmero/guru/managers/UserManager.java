/*
 * Keeps the signed-in user in memory and mirrors it as a JSON string in the app's private
 * SharedPreferences under the key UserData. updateCurrentUser merges server data and saves it,
 * loadCurrentUser restores it from storage, and logoutUser removes it and closes the Facebook
 * session. isLoggedIn checks only the in-memory user, so loadCurrentUser must run first for a
 * stored user to count.
 */
package com.dalmero.guru.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.Session;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager 
{
    //variables
	private static final String kUserData = "UserData"; 
	public User currentUser;
	
    //constructors
    private UserManager() {};
    public static UserManager instance = null;
    
    public static UserManager getInstance()
    {
      // Created lazily on the first call; later calls return the same object as long as instance
      // is not reassigned.
      if(instance == null) instance = new UserManager();
      return instance;
    }
    
    //for saving and loading user
    public void updateCurrentUser(JSONObject data)
    {
    	// An existing user is updated in place, so keys absent from data keep their previous
    	// values.
    	if(currentUser == null) currentUser = new User(data); //first time user
    	else currentUser.updateData(data); //already have current user
    	
    	//store to device
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
        if(prefs != null && currentUser != null)
        {
        	SharedPreferences.Editor prefsEditor = prefs.edit();
        	prefsEditor.putString(kUserData, currentUser.toJSON().toString());
        	prefsEditor.commit();
        }
    }
    public void loadCurrentUser()
    {
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
        if(prefs != null)
        {
            String strUser = prefs.getString(kUserData, null);
            // With nothing stored, currentUser is left as it was; a parse failure is logged and
            // also leaves it unchanged.
            if(strUser != null)
            {
	            try 
	            {
					JSONObject obj = new JSONObject(strUser);
			    	currentUser = new User(obj);	
				} 
	            catch (JSONException e) 
				{
					Log.w(this.getClass().getSimpleName(), e.toString());
					e.printStackTrace();
				}
            }
        }
    }
    public void logoutUser()
    {
    	//clear device
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
        if(prefs != null)
        {
        	SharedPreferences.Editor prefsEditor = prefs.edit();
        	prefsEditor.remove(kUserData);
        	prefsEditor.commit();
        }
    	currentUser = null;
    	
    	//closes facebook session
		Session session = Session.getActiveSession();
			
		if( session != null)
		{
		    session.closeAndClearTokenInformation();
		}
    }

    public boolean isLoggedIn()
    {
    	return (currentUser != null);
    }
}
