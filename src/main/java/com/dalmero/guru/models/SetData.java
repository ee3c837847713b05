package com.dalmero.guru.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetData 
{
    //variables
    public int setId;
    public String setName;
    public String setImage;
    public String setDescription;
    public int numLikes;
    public int numComments;
    public ArrayList<ProductData> products;
    /**
     * Whole-number total of all product prices, e.g. "19.50" and "5.25" give 24.75, which rounds
     * to 25.
     */
    public int setPrice;
    public boolean userHasLiked;
    public JSONArray jsonProducts;
    
    //json parsing fields
    private static String kSetId = "set_id";
    private static String kSetName = "set_name";
    private static String kSetImage = "set_image";
    private static String kSetDescription = "set_description";
    private static String kNumLikes = "num_likes";
    private static String kNumComments = "num_comments";
    private static String kProducts = "products";
    private static String kUserHasLiked = "user_has_liked";

    //constructors
    public SetData()
    {
	    baseInit(); //for first time initialization (set default values)
    }
    public SetData(JSONObject data)
    {
	    baseInit(); //for first time initialization (set default values)
	    updateData(data); //updates all variables with respect to json
    }
    
    //base init method for setting default values
    public void baseInit()
    {
    	setId = -1;
    	setName = "";
    	setImage = "";
    	setDescription = "";
    	numLikes = 0;
    	numComments = 0;
    	products = new ArrayList<ProductData>();
    	setPrice = 0;
    	userHasLiked = false;
    }
    
    //parsing data from JSON object to class object
    public void updateData(JSONObject data)
    {
	    try 
	    {
	    	if(data.has(kSetId)) setId = data.getInt(kSetId);  
	    	if(data.has(kSetName)) setName = data.getString(kSetName);  
	        if(data.has(kSetImage)) setImage = data.getString(kSetImage);   //apply checks if data stored might be empty 
	        if(data.has(kSetDescription)) setDescription = data.getString(kSetDescription);  //(eg: optional fields)
	    	if(data.has(kNumLikes)) numLikes = data.getInt(kNumLikes);
	        if(data.has(kNumComments)) numComments = data.getInt(kNumComments);
	        if(data.has(kProducts))
	        {
	        	// The raw array is kept so toJSON can write it back unchanged. Changes made to
	        	// products are not reflected there.
	        	jsonProducts = data.getJSONArray(kProducts);
	            products = getProducts(jsonProducts); 
	            // The price is recomputed only when a products key arrives. Otherwise it keeps its
	            // earlier value.
	            updateSetPrice();
	        }
	        // The server sends the liked flag as an integer, and only 1 counts as liked. toJSON
	        // writes it back as 1 or 0.
	        if(data.has(kUserHasLiked)) userHasLiked = (data.getInt(kUserHasLiked) ==1);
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
	    JSONObject obj = new JSONObject();
	    
	    try 
	    {
	    	obj.put(kSetId, setId);
	        obj.put(kSetName, setName);
	        obj.put(kSetImage, setImage);
	        obj.put(kSetDescription, setDescription);
	        obj.put(kNumLikes, numLikes);
	        obj.put(kNumComments, numComments);
	        // If products was never received, jsonProducts is null and the "products" key is
	        // omitted from the output.
	        obj.put(kProducts, jsonProducts);
	        obj.put(kUserHasLiked, (userHasLiked ? 1 : 0));
		} 
	    catch (JSONException e) 
	    {
	    	Log.w(this.getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
    	
        return obj;
    }
    
    //custom getter methods for parsing JSON arrays
    public ArrayList<ProductData> getProducts(JSONArray jsonArray)
    {
    	ArrayList<ProductData> returnProducts = new ArrayList<ProductData>();
    	try 
    	{
	    	// A non-object element stops the loop. Products parsed before it are still returned.
	    	for(int i=0; i<jsonArray.length(); i++)
	    	{
	    			returnProducts.add(new ProductData(jsonArray.getJSONObject(i)));	
	    	}
		} 
    	catch (JSONException e) 
		{
			e.printStackTrace();
		}

    	return returnProducts;
    }
    
    //utility methods
    private void updateSetPrice()
    {
    	double sum = 0.0;
    	for(ProductData p : products)
    	{
    		// An empty or non-numeric price adds nothing to the total.
    		try
    		{
    			sum +=  Double.parseDouble(p.productPrice);
    		}
    		catch (NumberFormatException e)
    		{
    		}
    	}
   
    	// Math.round rounds halves up, so 24.5 gives 25.
    	setPrice = (int)Math.round(sum);
    }
}
