/*
 * Pairs a title string with an int image id; the no-arg constructor leaves the title null and the
 * id 0 until the setters run.
 */
package mp.com.acceptortools.model;

public class ListTitleInfo {
	private String mTitle;
	private int mImageId;
	
	public ListTitleInfo(){
		
	}
	
	public ListTitleInfo(String aTitle,int aImageId){
		mTitle = aTitle;
		mImageId = aImageId;
	}
	
	public int getImageId() {
		return mImageId;
	}
	public void setImageId(int aImageId) {
		mImageId = aImageId;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}
}
