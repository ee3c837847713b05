/*
 * Shows a Facebook app-request dialog and reports how it ended as short toast messages. Callers
 * reach one shared instance through getInstance, which the nested holder class creates the first
 * time it is used. sendFacebookAppRequest needs an active or cached Facebook session; with
 * neither, it returns without showing anything.
 */
package com.dalmero.guru.managers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.dalmero.guru.MyApp;

public class FacebookManager 
{		
	//variables
	public FacebookManagerListener listener;
	
	//singleton access
	public static FacebookManager getInstance()
	{
        return SingletonHelper.INSTANCE;
    }
    private static class SingletonHelper
    {
        /**
         * Built when SingletonHelper is first loaded, which happens on the first getInstance call,
         * so the JVM's class initialisation yields a single instance without explicit locking.
         */
        private static final FacebookManager INSTANCE = new FacebookManager();
    }
		
	//user methods
    
    //requests
	public void sendFacebookAppRequest(final Activity activity, String message)
	{
	    Bundle params = new Bundle();
	    params.putString( "message", message);
	    params.putString("title", "Stylish Guru");

		Session session = Session.getActiveSession();
		if( session == null )
		{
		   // Falls back to a session restored from the cached token; if that also yields null, the
		   // block below is skipped and no dialog or toast appears.
		   session = Session.openActiveSessionFromCache( MyApp.getContext() );
		}

		if( session != null )
		{
		    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity,session,params)).setOnCompleteListener(new WebDialog.OnCompleteListener()
		    {
		        @Override
		        public void onComplete( Bundle values, FacebookException error )
		        {
		            if (error != null)
		            {
		                // A user dismissal arrives as this exception type; every other error is
		                // reported as a network problem.
		                if (error instanceof FacebookOperationCanceledException)
		                {
		                	Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
		                }
		                else 
		                {
		                	Toast.makeText(activity.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
		                }
		            }
		            else
		            {
		                final String requestId = values.getString("request");
		                // No error but no request id also counts as a cancel, so both paths show
		                // the same toast.
		                if (requestId != null) 
		                {
		                	Toast.makeText(activity.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();
		                } 
		                else 
		                {
		                	Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
		                }
		            }   
		        }
		    }).build();
		    requestsDialog.show();
		}
	}
	
	//listener for callback
	public interface FacebookManagerListener
	{
	    public void didPostSuccess();
	}

}
