/*
 * Plain holder for a set of acceptor command settings, each kept as a String behind a matching
 * getter and setter, with no validation or conversion. No field has an initializer, so every
 * getter returns null until its setter runs, unlike AcceptorModel, whose strings start empty. The
 * class declares no equals, hashCode or toString, so identity and printing come from Object.
 */
package mp.com.acceptortools.model;

/**
 * The class is not final, so it can be subclassed, and the setters store whatever reference they
 * get, including null.
 */
public class CommandModel{
	
	private String mInterface;
	private String mStdPulse;
	private String mAlwaysEnblPulse;
	/**
	 * The $ is an ordinary identifier character in Java, so getCredit$1_20 and setCredit$1_20 are
	 * normal accessor names.
	 */
	private String mCredit$1_20;
	private String mCredit$1_5;
	private String mRS_232;
	private String mEncryptCCTalked;
	private String mMDB;
	private String mMarsSerial600;
	private String mParallel;
	/**
	 * Held as a single String; nothing here parses it, so any format inside it is up to the
	 * callers.
	 */
	private String mEnabledBills;
	private String mPulseSpeed;
	private String mPPDCount;
	private String mBezelLighting;
	private String mSecurityBillDir;

	public String getInterface() {
		return mInterface;
	}

	public void setInterface(String aInterface) {
		mInterface = aInterface;
	}

	public String getStdPulse() {
		return mStdPulse;
	}

	public void setStdPulse(String aStdPulse) {
		mStdPulse = aStdPulse;
	}

	public String getAlwaysEnblPulse() {
		return mAlwaysEnblPulse;
	}

	public void setAlwaysEnblPulse(String aAlwaysEnblPulse) {
		mAlwaysEnblPulse = aAlwaysEnblPulse;
	}

	public String getCredit$1_20() {
		return mCredit$1_20;
	}

	public void setCredit$1_20(String aCredit$1_20) {
		mCredit$1_20 = aCredit$1_20;
	}

	public String getCredit$1_5() {
		return mCredit$1_5;
	}

	public void setCredit$1_5(String aCredit$1_5) {
		mCredit$1_5 = aCredit$1_5;
	}

	public String getRS_232() {
		return mRS_232;
	}

	public void setRS_232(String aRS_232) {
		mRS_232 = aRS_232;
	}

	public String getEncryptCCTalked() {
		return mEncryptCCTalked;
	}

	public void setEncryptCCTalked(String aEncryptCCTalked) {
		mEncryptCCTalked = aEncryptCCTalked;
	}

	public String getMDB() {
		return mMDB;
	}

	public void setMDB(String aMDB) {
		mMDB = aMDB;
	}

	public String getMarsSerial600() {
		return mMarsSerial600;
	}

	public void setMarsSerial600(String aMarsSerial600) {
		mMarsSerial600 = aMarsSerial600;
	}

	public String getParallel() {
		return mParallel;
	}

	public void setParallel(String aParallel) {
		mParallel = aParallel;
	}

	public String getEnabledBills() {
		return mEnabledBills;
	}

	public void setEnabledBills(String aEnabledBills) {
		mEnabledBills = aEnabledBills;
	}

	public String getPulseSpeed() {
		return mPulseSpeed;
	}

	public void setPulseSpeed(String aPulseSpeed) {
		mPulseSpeed = aPulseSpeed;
	}

	public String getPPDCount() {
		return mPPDCount;
	}

	public void setPPDCount(String aPPDCount) {
		mPPDCount = aPPDCount;
	}

	public String getBezelLighting() {
		return mBezelLighting;
	}

	public void setBezelLighting(String aBezelLighting) {
		mBezelLighting = aBezelLighting;
	}

	public String getSecurityBillDir() {
		return mSecurityBillDir;
	}

	/**
	 * Like the other setters, this overwrites the field without trimming, unlike
	 * AcceptorModel.setStatstr.
	 */
	public void setSecurityBillDir(String aSecurityBillDir) {
		mSecurityBillDir = aSecurityBillDir;
	}
}
