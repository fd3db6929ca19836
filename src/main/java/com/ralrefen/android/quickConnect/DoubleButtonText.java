/*
 * Plain holder for a contact's name, phone number, person id and contact Uri, ordered by name when
 * sorted.
 */
package com.ralrefen.android.quickConnect;

import android.net.Uri;

public class DoubleButtonText implements Comparable<DoubleButtonText>{

	public Long mPersonId;
	public String mName;
	public String mPhoneNum;
	public Uri mContactURI;

	public DoubleButtonText(){

	}
	/**
	 * True only when name, person id and number are all null; the Uri is not checked.
	 */
	public Boolean IsNull(){
		if(mName == null && mPersonId == null && mPhoneNum == null)
			return true;
		return false;
	}

	public DoubleButtonText(String name, String number, Long personId, Uri contactURI){
		mName = name;
		mPhoneNum = number; 
		mPersonId = personId;
		mContactURI = contactURI;
	}

	public String getName(){
		return mName;
	}

	public void setName(String name){
		mName = name;
	}

	public String getNumber(){
		return mPhoneNum;
	}

	public void setNumber(String number){
		mPhoneNum = number;
	}

	@Override
	public String toString() 
	{
		return mName;
	}
	/**
	 * Names compare case-sensitively; two entries without names compare as equal (0), and a named
	 * entry sorts after an unnamed one.
	 */
	@Override
	public int compareTo(DoubleButtonText another) 
	{
		// A contact without a name sorts first, as SQL puts nulls first.
		if(mName != null)
			return another.getName() == null ? 1 : mName.compareTo(another.getName());
		else 
			return another.getName() == null ? 0 : -1;
	}

}
