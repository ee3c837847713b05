/*
 * Holds one product parsed from JSON and adds a per-product out-of-stock flag that lives only in
 * the app's SharedPreferences. updateData fills fields from whichever keys are present, pads
 * prices that have a single decimal digit, and then reads the stored flag using the parsed
 * productId. setProductAsOutOfStock writes that flag, and toJSON leaves it out, so the flag
 * survives only through storage.
 */
package com.dalmero.guru.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalmero.guru.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductData 
{
    //variables
    public int productId;
    public String productName;
    public String productPrice;
    public String productImage;
    public String productDescription;
    public String productUrl;
    /**
     * Not reset by baseInit and not serialized; it is loaded from storage during updateData and
     * only ever set to true in this class.
     */
    public boolean isOutOfStock;
    
    //json parsing fields
    private static String kProductId = "product_id";
    private static String kProductName = "product_name";
    private static String kProductPrice = "product_price";
    private static String kProductImage = "product_image";
    private static String kProductDescription = "product_description";
    private static String kProductUrl = "product_url";
    
    //static fields for stored values
    private static String kProductOutOfStock = "product_out_of_stock_";
    
    //constructors
    public ProductData()
    {
	    baseInit(); //for first time initialization (set default values)
    }
    public ProductData(JSONObject data)
    {
	    baseInit(); //for first time initialization (set default values)
	    updateData(data); //updates all variables with respect to json
    }
    
    //base init method for setting default values
    public void baseInit()
    {
    	productId = -1;
    	productName = "";
    	productPrice = "";
    	productImage = "";
    	productDescription = "";
    	productUrl = "";
    }
    
    //parsing data from JSON object to class object
    public void updateData(JSONObject data)
    {
	    try 
	    {
	    	if(data.has(kProductId)) productId = data.getInt(kProductId);
	    	if(data.has(kProductName)) productName = data.getString(kProductName);
	    	if(data.has(kProductPrice)) 
	    	{
	    		productPrice = data.getString(kProductPrice); 
	    		// Pads a single decimal digit to two: "12.5" fails the pattern and becomes
	    		// "12.50", while "12.50" matches and "12" has no dot, so both stay as they are.
	    		if(productPrice.contains(".") && !productPrice.matches("[0-9]+(.[0-9][0-9])?")){
	    			productPrice += "0";
	    		}
	    	}
	    	if(data.has(kProductImage)) productImage = data.getString(kProductImage);
	    	if(data.has(kProductDescription)) productDescription = data.getString(kProductDescription);
	    	if(data.has(kProductUrl)) productUrl = data.getString(kProductUrl);
	    	// Must come after productId is parsed because the storage key includes it; if a getter
	    	// above throws, this check is skipped and isOutOfStock keeps its earlier value.
	    	checkProductIsOutOfStock(); //upon parse check whether product is out of stock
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
	    	obj.put(kProductId, productId);
	        obj.put(kProductName, productName);
	        obj.put(kProductPrice, productPrice);
	        obj.put(kProductImage, productImage);
	        obj.put(kProductDescription, productDescription);
	        obj.put(kProductUrl, productUrl);
		} 
	    catch (JSONException e) 
	    {
	    	Log.w(this.getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
    	
        return obj;
    }
    
    //custom setter / getter methods
    public void setProductAsOutOfStock()
    {
    	isOutOfStock = true;
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
        if(prefs != null)
        {
        	// One key per product, for example id 42 gives product_out_of_stock_42; a product
        	// still at the default id -1 uses the key product_out_of_stock_-1.
        	String key = kProductOutOfStock + productId;
        	SharedPreferences.Editor prefsEditor = prefs.edit();
        	prefsEditor.putBoolean(key, true); 
        	prefsEditor.commit();
        }
    }
    private void checkProductIsOutOfStock()
    {
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
        if(prefs != null)
        {
 	        String key = kProductOutOfStock + productId;
        	// Missing keys read as false, so products never marked stay in stock.
        	isOutOfStock = prefs.getBoolean(key, false); 
        }
    }
}
