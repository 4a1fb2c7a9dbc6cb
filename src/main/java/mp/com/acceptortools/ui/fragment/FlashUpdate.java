/*
 * Loads a firmware file picked from mail or from the device, checks it with FlashWorker, and sends
 * it to the connected acceptor over the activity's Bluetooth service. onCreate routes the
 * service's messages to BluetoothHandler and asks for device status. Picking a file ends in
 * createDataSend, which builds the flash request. Tapping the flash image sends that request.
 * Replies then move the static mStateAction from "getModel" to "flashing" to "flashCheckSum", and
 * each acknowledgement makes flashUpdating send the next packet. freezeUI and unfreezeUI lock and
 * unlock navigation around the transfer, and static fields keep the progress state across
 * instances.
 */
package mp.com.acceptortools.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import mp.com.acceptortools.R;
import mp.com.acceptortools.model.FlashWorker;
import mp.com.acceptortools.model.PTalkCommand;
import mp.com.acceptortools.model.Packet;
import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.utils.Constants;
import mp.com.acceptortools.utils.InfoAndErrorUtils;
import mp.com.acceptortools.utils.PDUtils;
import mp.com.acceptortools.utils.Utility;

public class FlashUpdate extends BaseFragment implements View.OnClickListener {
	public static final String CLASSTAG = "FlashUpdate";

	/**
	 * Request code passed to startActivityForResult by the device file picker and matched again in
	 * onActivityResult.
	 */
	public static final int REQ_CODE_FOR_PTI = 1;

	private BaseActivity mBaseActivity;

	private String[] mArrDeviceInfo;
	private LinearLayout mLLFlashUpdate;

	private TextView mTvBrowsePath;
	private TextView mTvUpdateTo;

	private TextView btnUpdate;

	/**
	 * Tells handleMessage how to read the next short reply: "getModel" after the flash request,
	 * "flashing" while packets go out, and "flashCheckSum" after the checksum request.
	 */
	private static String mStateAction;
	/**
	 * Holds the parsed firmware; flashUpdating takes one packet from its packet queue per
	 * acknowledgement.
	 */
	private static FlashWorker mFlashWorker;
	private  String path;
	private String mData;
	/**
	 * Percentage from 0 to 100, worked out in handleMessage from mFirmwareSection over
	 * mMaxSendingData and shown by updateProgressBar.
	 */
	private int mProgressStatus;

	private BluetoothHandler mHandlerFlashUpdate;
	private String mPTIFile;
	private ProgressBar mPBflashUpdate;
	private ImageView mIvFlashUpdate;
	/**
	 * Framed REQUEST_FLASH bytes; stays null until a file passes validation, and while null a tap
	 * on the flash image does not start a transfer.
	 */
	private byte[] mCommandRequestFlash;
	/**
	 * Count of acknowledged packets; each resend thread compares its snapshot of this value to
	 * tell whether its packet was answered.
	 */
	private static int mFirmwareSection;
	private static boolean isStateStartFlash;
	private static boolean isPauseSendData;
	public boolean isFileSending;
	/**
	 * Last packet written, so that a resend repeats the same bytes; it first holds the flash
	 * request packet built in createDataSend.
	 */
	private Packet mLastPacket;
	private PowerManager.WakeLock mWakeLock;
	private FlashUpdate mCurrentFragment;
	public boolean isDCFromFlashing;
	private BluetoothDevice mBTDevice;
	public boolean isDCPopUp;
	/**
	 * Being static, this flag stays set for later instances of the fragment within the same
	 * process.
	 */
	private static boolean isAlreadySended;// Single Click Intial Flash untill succcess
	private String mSchemeContent;
	/**
	 * Set on the first flashUpdating call, so mMaxSendingData keeps the full packet count as the
	 * progress denominator. For example, with 1200 packets and 300 acknowledgements, progress is
	 * 300*100/1200 = 25.
	 */
	private boolean isMaxSendSet;
	private int mMaxSendingData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBaseActivity = (BaseActivity) getActivity();
		if (mBaseActivity.getBtDevice() != null)
			mBTDevice = mBaseActivity.getBtDevice();
		if (mBaseActivity.getConnectedDevice() != null)
			mArrDeviceInfo = mBaseActivity.getConnectedDevice().split(" ");
		// Looked up by tag so that the handler can check whether this fragment is visible before
		// it reconnects.
		mCurrentFragment = (FlashUpdate) getFragmentManager().findFragmentByTag(CLASSTAG);
		mHandlerFlashUpdate = new BluetoothHandler(this);
		// From here on, the Bluetooth service posts its state changes and received data to this
		// fragment's handler, where handleMessage reads them.
		BaseActivity.mBluetoothService.changeHandler(mHandlerFlashUpdate);
		mBaseActivity.setHandlerChanged(true);
		// Sends REQUEST_STATUS and blocks the calling thread for one second; the reply arrives as
		// a 16- or 50-token message that handleMessage treats as device info.
		readDeviceInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_flash_update, container, false);
		initView(rootView);
		PDUtils.removeSimpleProgressDialog();
		// If the activity already holds a file path, for example a mail attachment, it is loaded
		// at once.
		getPTIfromMail();
		return rootView;
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);
		mLLFlashUpdate = rootView.findViewById(R.id.ll_flash_image);

		Button btnBrowsePti = rootView.findViewById(R.id.btn_browse_pti_file);
		btnUpdate = rootView.findViewById(R.id.btn_flash_update);

		mTvBrowsePath = rootView.findViewById(R.id.tv_label_pti_path);
		mTvUpdateTo = rootView.findViewById(R.id.tv_update_to);

		mPBflashUpdate = rootView.findViewById(R.id.pb_flash_update);
		mIvFlashUpdate = rootView.findViewById(R.id.iv_flash_update);

		/*
		 * Display the connected device info
		 */
		TextView tvCurrentFirmware = rootView.findViewById(R.id.tv_current_firmware);
		StringBuilder tvFirmwareText = new StringBuilder();
		if (mArrDeviceInfo != null) {
			for (String deviceInfo : mArrDeviceInfo) {
				tvFirmwareText.append(deviceInfo + " ");
			}
			tvCurrentFirmware.setText(tvFirmwareText.toString());
		}

		btnBrowsePti.setOnClickListener(this);
		mLLFlashUpdate.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBaseActivity.customActionBar(getString(R.string.flash_update));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
     
		// Locks the screen to portrait whenever the fragment becomes visible and is attached to an
		// activity.
		if (isVisibleToUser) {
			Activity activity = getActivity();
			if (activity != null)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the wake lock and clears the transfer flags, so that after a pause the browse
		// button and flash image accept taps again.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		isStateStartFlash = false;
		isPauseSendData = false;
		isFileSending = false;
	}

	private void getPTIfromMail() {
		//Check downloadedPTIFile path
		if (mBaseActivity.getFilePath() == null)
			return;
		path = mBaseActivity.getFilePath();
		Log.i(CLASSTAG, "PTI file path: " + path);

		if (path != null) {
			// The displayed name is the last path segment, so "/sdcard/Download/fw.pti" gives
			// "fw.pti".
			String arr[] = path.split("/");
			mPTIFile = arr[arr.length - 1];
		}
		mTvUpdateTo.setText(mPTIFile);
		BaseActivity.mListLog.add(CLASSTAG + " getPTIfromMail " + mPTIFile);
		mTvBrowsePath.setText(mPTIFile);
		BaseActivity.mListLog.add(CLASSTAG + " getPTIfromMail " + path);
		// Clears any byte array held by the activity before the new file is read.
		mBaseActivity.setPtiByteArray(null);
		Uri uri = Uri.fromFile(new File(path));
		createDataSend(uri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_flash_image:
			// A flash starts only when no transfer is running, no flash has succeeded yet, and a
			// path is set. mStateAction is set before the request is sent, so the first reply is
			// read as the answer to the flash request.
			if (!isFileSending) {
				if (!isAlreadySended) {
				if (path != null && !path.equals("")) {
					 mStateAction = "getModel";
					if (mCommandRequestFlash != null) {
						mIvFlashUpdate.setImageResource(R.drawable.flash);
						setupProgressBar();
						}
					} else {
						toast("Please select PTI file", Toast.LENGTH_LONG);
					}
				} else {
					toast(getString(R.string.alert_fileSent), Toast.LENGTH_LONG);
				}
			} else {
				toast("Please wait, Flash Update is in progress!", Toast.LENGTH_LONG);
			}
			break;
		case R.id.btn_browse_pti_file:
			if (!isFileSending) {
				ptiSelectOption();
			} else {
				toast("Please wait, Flash Update is in progress!", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	void toast(String msg, int toastType) {
		Toast.makeText(getActivity(), msg, toastType).show();
	}

	private void ptiSelectOption() {
		// Choosing the Gmail option launches the Gmail app, and choosing the device option opens a
		// content picker for any file type, with the result returned to onActivityResult.
		CustomDialogFragment.IYesNoListener iInternet = new CustomDialogFragment.IYesNoListener() {

			@Override
			public void onYesCustomDialog(String TAG, View view) {
				PackageManager packageManager = getActivity().getPackageManager();
				Intent i = packageManager.getLaunchIntentForPackage("com.google.android.gm");
				startActivity(i);
			}

			@Override
			public void onNoCustomDialog(String TAG, View view) {
				Intent fileChoiceIntent = new Intent(Intent.ACTION_GET_CONTENT);
				fileChoiceIntent.setType("*/*");
				startActivityForResult(fileChoiceIntent, REQ_CODE_FOR_PTI);
			}
		};
		getCustomAlertDialogForPTI(iInternet);
	}

	private CustomDialogFragment getCustomAlertDialogForPTI(final CustomDialogFragment.IYesNoListener callbackInterface) {
		CustomDialogFragment customAlertDialog = Utility.createCustomAlertDialogPTI(callbackInterface, null,
				getString(R.string.select_pti_title), null, getString(R.string.gmail), getString(R.string.device));
		customAlertDialog.showCustomDialog(getActivity());
		return customAlertDialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for REQ_CODE_FOR_PTI is handled; the picked Uri is turned into
		// a file path for display and for the ".pdb" check in createDataSend.
		if (requestCode == REQ_CODE_FOR_PTI && resultCode == Activity.RESULT_OK) {

			Uri uri = data.getData();
			path = Utility.getRealPathFromURI(getActivity(), uri);
			Log.i(CLASSTAG, "PTI file path: " + path);
			BaseActivity.mListLog.add(CLASSTAG + " onActivityResult PTI file path: " + path);
			if (path != null) {
				String arr[] = path.split("/");
				mPTIFile = arr[arr.length - 1];
			}
			mTvUpdateTo.setText(mPTIFile);
			BaseActivity.mListLog.add(CLASSTAG + " onActivityResult PTI file path: " + mPTIFile);

			mTvBrowsePath.setText(path);
			mBaseActivity.setPtiByteArray(null);
			createDataSend(uri);
		}
	}

	private void createDataSend(Uri uri) {
		byte[] buffer = null;
		try {
			AssetFileDescriptor afd = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
			// The length comes from the file descriptor and is cast to int. A path ending in
			// ".pdb" instead gets a fixed buffer of 65536 bytes, whatever the real file length.
			int fileSize = (int) afd.getLength();
			if (path != null && path.toLowerCase().endsWith(".pdb"))
				fileSize = 65536;

			BufferedInputStream is = new BufferedInputStream(afd.createInputStream());
			buffer = new byte[fileSize];
			is.read(buffer, 0, fileSize);
			is.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			toast("Unable to read firmware file. Please notify PTI!", Toast.LENGTH_LONG);
			mBaseActivity.trySendErrorLog();
			return;
		}
		if (path == null) {
			toast("Please select PTI file", Toast.LENGTH_LONG);
			return;
		}

		mFlashWorker = new FlashWorker(buffer);
		// Only a file that passes validate() is decoded and turned into a request. The target
		// model is mapped through dictionaryAcceptorsModel into the hex string that
		// createFlashRequestPacket parses.
		if (mFlashWorker.validate()) {
			mFlashWorker.deobfuscate();
			mLastPacket = createFlashRequestPacket(
					InfoAndErrorUtils.dictionaryAcceptorsModel(mFlashWorker.getTargetModel().toString()));
			mCommandRequestFlash = mLastPacket.getBytes();

		} else {
			toast("Invalid file", Toast.LENGTH_LONG);
		}
	}

	private Packet createFlashRequestPacket(String model) {
		byte[] pRequestFlash;
		// The model string is parsed as hex: "17" gives 0x17, which lies in 0x16..0x19 and gets
		// the three-byte body, while "15" gives 0x15 and the two-byte body.
		int dValue = Integer.parseInt(model, 16);
		// Models 0x16..0x19 take an extra 0x02 byte in the request
		if (dValue >= 0x16 && dValue <= 0x19) {
			pRequestFlash = new byte[]{ PTalkCommand.Code.REQUEST_FLASH.getValue(), 0x02,
					mFlashWorker.getTargetModel().getValue() };
		} else {
			pRequestFlash = new byte[]{ PTalkCommand.Code.REQUEST_FLASH.getValue(), mFlashWorker.getTargetModel().getValue() };
		}
		// Package() frames the body, and the framed packet's getBytes() is what gets written to
		// the device.
		return new Packet(pRequestFlash).Package();
	}

	/**
	 * With false, it takes the next packet from the queue, stores it as mLastPacket, writes it and
	 * starts a watchdog thread. With true, it rewrites mLastPacket without taking a packet or
	 * starting another watchdog. Once the queue is empty, it switches to "flashCheckSum" and asks
	 * for the checksum.
	 */
	private void flashUpdating(boolean isResendSameRow) {
		Log.i(CLASSTAG, "flashUpdating, " + isResendSameRow);
		BaseActivity.mListLog.add(CLASSTAG + " flashUpdating " + isResendSameRow);
		Queue<Packet> packetsToSend = mFlashWorker.getPacketizedFile();
		// The size is read before removal, so it still counts the packet about to be sent.
		int remainingPackets = packetsToSend.size();
		if (!isMaxSendSet) {
			isMaxSendSet = true;
			mMaxSendingData = remainingPackets;
		}
		Log.i(CLASSTAG, "Packets to send: " + remainingPackets);
		BaseActivity.mListLog.add(CLASSTAG + " flashUpdating Packets to send: " + remainingPackets);
		if (remainingPackets > 0) {
			Packet packet = null;
			if (isResendSameRow) {
				packet = mLastPacket;
			} else {
				packet = packetsToSend.remove();
				mLastPacket = packet;
				mLastPacket.Package();
			}

			BaseActivity.mBluetoothService.write(packet.getBytes());
			updateProgressBar();

			/*
			 * For packet Re-send: one thread per packet, which does the resends itself
			 */
			Thread resendThread = new Thread(new Runnable() {
				boolean statusSend = false;
				int sentSection = mFirmwareSection;
				int count = 0;

				@Override
				public void run() {
					do {
						if (count >= 5) {
							Log.i(CLASSTAG, "Error sending data at line: " + sentSection);
							mHandlerFlashUpdate.post(() -> unfreezeUI());
							break;
						}
						try {
							TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (sentSection == mFirmwareSection) {
							Log.i(CLASSTAG, "Re-Send same row: Try..." + count);
							flashUpdating(true);
							count++;
						} else {
							statusSend = true;
						}

					} while (!statusSend);
				}
			});
			// Only fresh sends start a watchdog; resends come from the watchdog itself, so each
			// packet has at most one.
			if (!isResendSameRow)
				resendThread.start();
		} else {
			mStateAction = "flashCheckSum";
			BaseActivity.mBluetoothService.write(new Packet(PTalkCommand.Code.REQUEST_CHECKSUM).Package().getBytes());
		}
	}

	/**
	 * Shows the progress bar, hides the update button, locks navigation, sends the flash request,
	 * and holds a screen-dim wake lock that unfreezeUI or onPause releases.
	 */
	private void setupProgressBar() {
		mPBflashUpdate.setVisibility(View.VISIBLE);
		btnUpdate.setVisibility(View.GONE);
		freezeUI();
		BaseActivity.mBluetoothService.write(mCommandRequestFlash);
		PowerManager pm = (PowerManager) getActivity().getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, Constants.WAKE_LOCK);
		mWakeLock.acquire();
	}

	private void updateProgressBar() {
		// The update is posted to the handler, which was created in onCreate on the main thread,
		// because flashUpdating can also run on a watchdog thread.
		this.mHandlerFlashUpdate.post(new Runnable() {
			@Override
			public void run() {
				mPBflashUpdate.setProgress(mProgressStatus);
			}
		});
	}

	private void readDeviceInfo() {
		BaseActivity.mBluetoothService.write(new Packet(PTalkCommand.Code.REQUEST_STATUS).Package().getBytes());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

	}

	private void freezeUI() {
		// Setting isFileSending blocks both click paths in onClick and stops the disconnect
		// handler from starting a reconnect.
		isFileSending = true;
		mBaseActivity.rbConfig.setEnabled(false);
		mBaseActivity.rbHome.setEnabled(false);
		mBaseActivity.rbFav.setEnabled(false);
		mBaseActivity.freezeDrawer();
	}

	private void unfreezeUI() {
		isFileSending = false;
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mBaseActivity.rbConfig.setEnabled(true);
		mBaseActivity.rbHome.setEnabled(true);
		mBaseActivity.rbFav.setEnabled(true);
		mBaseActivity.unfreezeDrawer();
	}

	/**
	 * Keeps a weak reference so that pending messages do not keep the fragment alive. Its two
	 * boolean fields are copies of the parent's flags, taken at the start of each message.
	 */
	private static class BluetoothHandler extends Handler {
		private final WeakReference<FlashUpdate> mParent;
		private boolean isDCFromFlashing;
		private boolean isFileSending;

		public BluetoothHandler(FlashUpdate parent) {
			mParent = new WeakReference<FlashUpdate>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			String stringMessage = null;
			FlashUpdate parent = mParent.get();
			if (parent == null) {
				Log.i(CLASSTAG, "WeakRef has be GC'd");
				return;
			}
			BaseActivity baseActivity = parent.mBaseActivity;
			isDCFromFlashing = parent.isDCFromFlashing;
			isFileSending = parent.isFileSending;

			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					if (baseActivity != null)
						baseActivity.setConnected(true);
					// Resumes a transfer that was paused at section 600: it clears the pause,
					// waits one second, and sends the next packet.
					if (isPauseSendData) {
						Log.i(CLASSTAG, "Flash continue...");
						BaseActivity.mListLog.add(CLASSTAG + " mHandlerFlashUpdate Flash continue...");
						// send data
						isPauseSendData = false;
						isStateStartFlash = true;
						try {
							Thread.sleep(1000);
							parent.flashUpdating(false);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					break;
				case BluetoothService.STATE_CONNECTING:
					Log.i(CLASSTAG, "Status -> Connecting...");
					break;
				// A state value of 1 is handled the same as STATE_NONE.
				case 1:
				case BluetoothService.STATE_NONE: // not connected
					Log.i(CLASSTAG, "Status -> Not Connected");
					BaseActivity.mListLog.add(CLASSTAG + " Status -> Not Connected");
					// Reconnects at most once per fragment instance through isDCPopUp, never
					// during a transfer, and only while the fragment is visible; afterwards the
					// collected log lines are printed.
					if (!parent.isDCPopUp && !isFileSending) {
						parent.isDCPopUp = true;
						if (baseActivity == null) {
							baseActivity = (BaseActivity) parent.getActivity();
							baseActivity.setConnected(false);
							if (parent.mCurrentFragment.isVisible())
								baseActivity.reconnect(parent.mHandlerFlashUpdate, baseActivity.getBtDevice());
						} else {
							baseActivity.setConnected(false);
							if (parent.mCurrentFragment.isVisible())
								baseActivity.reconnect(parent.mHandlerFlashUpdate, baseActivity.getBtDevice());
						}
					}
					if (BaseActivity.mListLog != null && !BaseActivity.mListLog.isEmpty()) {
						for (int i = 0; i < BaseActivity.mListLog.size(); i++) {
							Log.i(CLASSTAG, BaseActivity.mListLog.get(i));
						}
					}
					break;
				}
				break;
			case Constants.MESSAGE_READ: // data received
				// The payload is split into tokens, and the count decides how it is read: 16
				// tokens is device info with the type at index 12, 50 tokens has it at index 14,
				// and 2 tokens is a short reply for the state machine. Any other count shows a
				// toast and the message is dropped.
				stringMessage = msg.getData().getString("messageData");
				List<String> listData = Utility.splitString(stringMessage);

				String deviceType = null;
				if (listData.size() == 16) {
					deviceType = InfoAndErrorUtils.getDeviceType(listData.get(12));
				} else if (listData.size() == 50) {
					deviceType = InfoAndErrorUtils.getDeviceType(listData.get(14));
				} else if (listData.size() == 2) {
					// short reply, handled by the current state below
				} else {
					parent.toast("Unexpected response", Toast.LENGTH_SHORT);
					return;
				}
				if (deviceType != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} else {
					// A first token of "AA" means the device accepted the request; sending then
					// starts from section 0.
					if (mStateAction.equals("getModel")) {
						if (listData.get(0).equals("AA")) {
							// Send fdata to flash
							mStateAction = "flashing";
							mFirmwareSection = 0;
							parent.flashUpdating(false);
						} else {
							parent.mIvFlashUpdate.setImageResource(R.drawable.flash_red);
							parent.unfreezeUI();
							parent.toast("Flash Request Denied", Toast.LENGTH_SHORT);
						}
					} else if (mStateAction.equals("flashing")) {
						parent.freezeUI();
						// Each "AA" counts one packet, recomputes progress and sends the next
						// packet; with 1200 packets, section 600 gives 50 percent. At section 600
						// the link is stopped, the handler waits 1.7 seconds and reconnects, and
						// STATE_CONNECTED resumes sending.
						if (listData.get(0).equals("AA")) {
							mFirmwareSection++;
							
							parent.mProgressStatus = (mFirmwareSection * 100) / (parent.mMaxSendingData);
							
							// Reconnect once partway through the transfer
							if (mFirmwareSection == 600) {
								isStateStartFlash = false;
								isPauseSendData = true;
								try {
									BaseActivity.mBluetoothService.stop();
									isDCFromFlashing = true;
									Thread.sleep(1700);
									BaseActivity.mBluetoothService.connect(parent.mBTDevice);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
							}
							if (!isPauseSendData)
								parent.flashUpdating(false);
						} else if (listData.get(0).equals("AC")) {
							Log.i(CLASSTAG, "Restart sending data");
							mFirmwareSection = 0;
							mStateAction = "getModel";
							BaseActivity.mBluetoothService.write(parent.mCommandRequestFlash);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						} else {
							// Any other first token also moves on to the next packet.
							parent.flashUpdating(false);
						}
					} else if (mStateAction.equals("flashCheckSum")) {
						// "AA" means the checksum passed: the icon turns green, the UI unlocks,
						// and further flashes are blocked. Any other reply turns the icon red and
						// unlocks the UI.
						if (listData.get(0).equals("AA")) {
							parent.mIvFlashUpdate.setImageResource(R.drawable.flash_green);
							Toast.makeText(parent.getActivity(), "Flash updated successfully", Toast.LENGTH_LONG).show();
							parent.mPBflashUpdate.setVisibility(View.GONE);
							parent.btnUpdate.setVisibility(View.VISIBLE);
							parent.unfreezeUI();
							isAlreadySended = true;
						} else if (listData.get(0).equals("AC")) {
							parent.mIvFlashUpdate.setImageResource(R.drawable.flash_red);
							parent.unfreezeUI();
						} else {
							parent.mIvFlashUpdate.setImageResource(R.drawable.flash_red);
							parent.unfreezeUI();
						}
					}
				}
				break;
			default:
				break;
			}

		}
	}

}
