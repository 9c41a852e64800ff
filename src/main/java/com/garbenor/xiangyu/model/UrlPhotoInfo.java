/*
 * A subtype of MerchantPhotoInfo with no members of its own.
 */
package com.garbenor.xiangyu.model;

public class UrlPhotoInfo extends MerchantPhotoInfo{
	
}
