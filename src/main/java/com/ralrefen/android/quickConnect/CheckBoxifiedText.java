/*
 * Holds one list entry's display text, checked flag and person id, and orders entries
 * alphabetically by their text.
 */
package com.ralrefen.android.quickConnect;

public class CheckBoxifiedText implements Comparable<CheckBoxifiedText>
{
	public boolean mChecked;
	private String mText = "";
	private long mpersonId;
	
	public CheckBoxifiedText(String text, boolean checked, long personId)
	{
		mText = text;
		mChecked = checked;
		mpersonId = personId;
	}
	
	public void setChecked(boolean value)
	{
		mChecked = value;
	}
	
	public boolean getChecked()
	{
		return mChecked;
	}
	
	public String getText()
	{
		return mText;
	}
	
	public void setText(String text)
	{
		mText = text;
	}
	
	public long getPersonId()
	{
		return mpersonId;
	}
	
	public void setPersonId(long personId)
	{
		mpersonId = personId;
	}

	/**
	 * Compares the texts with String.compareTo, so ordering is case-sensitive; a null text on this
	 * side throws IllegalArgumentException instead of comparing.
	 */
	@Override
	public int compareTo(CheckBoxifiedText another) {
		if(mText != null)
			return mText.compareTo(another.getText());
		else 
			throw new IllegalArgumentException();
	}
}
