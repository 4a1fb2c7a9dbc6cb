/*
 * Holds the identification and status values reported for one acceptor as mutable fields behind
 * getters and setters. Equality and hashing use only make, error flags, ISO code and revision, so
 * models that differ in any other field still compare equal.
 */
package mp.com.acceptortools.model;

import com.google.common.base.Objects;

public final class AcceptorModel {
	/**
	 * toString calls length() on mMake, mInterface, mISOCode, mRevision and mStatstr, so these
	 * must stay non-null; they start as empty strings.
	 */
	private String mMake = "";
	private String mInterface = "";
	private String mISOCode = "";
	private String mRevision = "";
	/**
	 * Has no initializer, so it is null until setCurrentConfig runs; the setter and getter pass
	 * the same array reference, with no copy.
	 */
	private byte[] mCurrentConfig;

	private byte mTypeByte = 0;
	private String mStatstr = "";
	private String mSerialNumber = "";
	private int mErrFlags = 0;

	private boolean isV2Supported = false;

	public byte[] getCurrentConfig() {
		return mCurrentConfig;
	}

	public void setCurrentConfig(byte[] aCurrentConfig) {
		mCurrentConfig = aCurrentConfig;
	}

	public int getErrFlags() {
		return mErrFlags;
	}

	public void setErrFlags(int aErrFlags) {
		mErrFlags = aErrFlags;
	}

	public String getRevision() {
		return mRevision;
	}

	public void setRevision(String aRevision) {
		mRevision = aRevision;
	}

	public String getStatstr() {
		return mStatstr;
	}

	public void setStatstr(String aStatstr) {
		// Trimming here means a null argument throws NullPointerException, and surrounding
		// whitespace never reaches mStatstr or toString.
		aStatstr = aStatstr.trim();
		mStatstr = aStatstr;
	}

	public String getInterface() {
		return mInterface;
	}

	public void setInterface(String aInterface) {
		mInterface = aInterface;
	}

	public byte getTypeByte() {
		return mTypeByte;
	}

	public void setTypeByte(byte aTypeByte) {
		mTypeByte = aTypeByte;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getMake() {
		return mMake;
	}

	public void setMake(String aMake) {
		mMake = aMake;
	}

	public String getISOCode() {
		return mISOCode;
	}

	public void setISOCode(String aISOCode) {
		mISOCode = aISOCode;
	}

	public boolean isV2Supported() {
		return isV2Supported;
	}

	public void setIsV2Supported(boolean isV2Supported) {
		this.isV2Supported = isV2Supported;
	}

	@Override
	public boolean equals(Object aOtherObject) {
		if (aOtherObject == null) {
		      return false;
		    }
		    if (getClass() != aOtherObject.getClass()) {
		      return false;
		    }
		    AcceptorModel otherAcceptorModel = (AcceptorModel) aOtherObject;
		    // Objects.equal treats two nulls as equal and autoboxes the int flags; hashCode below
		    // hashes the same four fields, keeping it consistent with equals.
		    return Objects.equal(getMake(), otherAcceptorModel.getMake()) &&
		    	   Objects.equal(getErrFlags(), otherAcceptorModel.getErrFlags()) &&
		    	   Objects.equal(getISOCode(), otherAcceptorModel.getISOCode()) &&
		    	   Objects.equal(getRevision(), otherAcceptorModel.getRevision());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getMake(), getErrFlags(), getISOCode(), getRevision());
	}

	@Override
	public String toString() {
		StringBuilder resultBuilder = new StringBuilder();
		// Each part after the make gets a leading space, so make "A", interface "" and ISO code
		// "B" give "A B", while an empty make with interface "C" gives " C".
		if (mMake.length() > 0) {
			resultBuilder.append(mMake);
		}
		if (mInterface.length() > 0) {
			resultBuilder.append(" ");
			resultBuilder.append(mInterface);
		}
		if (mISOCode.length() > 0) {
			resultBuilder.append(" ");
			resultBuilder.append(mISOCode);
		}
		if (mRevision.length() > 0) {
			resultBuilder.append(" ");
			resultBuilder.append(mRevision);
		}
		if (mStatstr.length() > 0) {
			resultBuilder.append(" ");
			resultBuilder.append(mStatstr);
		}
		return resultBuilder.toString();
	}
}
