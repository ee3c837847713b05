/*
 * Declares an empty model type with no fields or methods.
 */
package com.dalmero.guru.models;

public class SortItem
{
}
