/*
 * Base for a Bluetooth LE input device. setBluetoothDevice opens a GATT connection, and its
 * callback starts service discovery on connect, stores the discovered services and hands every
 * read or notified characteristic to onData. The connection hooks and onData are empty here, so a
 * subclass overrides them to act on the data. Pre-split axis values go through the translation
 * list, and the first translation that accepts one wins. Android key and motion events are not
 * handled.
 */
package com.cyveto.mojing.input.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class MojingBLE extends MojingInputBase {
	private final static String TAG = MojingBLE.class.getSimpleName();
	
	/**
	 * Set by setBluetoothDevice and null before that, which readCharacteristic and
	 * setCharacteristicNotification check for.
	 */
	protected BluetoothDevice mBluetoothDevice;
    protected BluetoothGatt mBluetoothGatt;
    
    /**
     * retrive the services of the current bound BLE device
     */
    protected List<BluetoothGattService> mBluetoothGattServiceList;
    
    private static boolean IS_CALL_CONNECT=false;
	
	@Override
	public void Init(String device_name,String identifier,String location,Object userdata)
	{
		// The userdata argument is dropped and null is passed up instead.
		super.Init(device_name, identifier, location, null);
	}
	
	/**
	 * Little-endian decode: byte 0 is the low byte and byte 1 the high byte, e.g. {0x34, 0x12}
	 * gives 0x1234; arrays longer than two give 0.
	 */
	public static short twobytes2short(byte byteSource[]){
		short value = byteSource[1];
    	if(byteSource.length==2){
	    	value <<= 8;
	    	value &= 0xFF00;
	    	// Masking with 0xff keeps a negative low byte from sign-extending over the high byte;
	    	// e.g. 0x80 would otherwise turn the result into 0xFF80.
	    	value |= (byteSource[0] & 0xff);
	    	return value;
    	}else {
    		return 0;
    	}
    }
	
	public MojingBLE() {
		mType = 5;
	}

	@Override
	protected void _initAxes() {
		
	}

	@Override
	protected boolean _Connect() {
		// Only marks the device connected; the GATT link itself is opened by setBluetoothDevice.
		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		// Needs mBluetoothGatt to be set whenever the flag is true; close releases the GATT client
		// after the disconnect.
		if (mbIsDeviceConnect)
        {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        mbIsDeviceConnect = false;
        return true;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int srcCode, float x, float y,
			float z) {
		
		// List order decides which translation gets a code that several of them could claim.
		for (AxisTranslation translation : mAxisTranslationList) 
    	{
    		if (true == translation.dispatchGenericMotionEvent(srcCode, x, y, z, mManager, mUniqueName)) {
    			return true;
			}
    	}
    	
		return false;
	}
	
	protected void onConnect() {
		
	}
	
	protected void onData(final BluetoothGattCharacteristic characteristic) {
    	
    }
    
	protected void onDisonnect() {
		
	}
	
	protected void onServicesDiscovered() {
		
	}
	
	protected String Bytes2HexString(byte[] b) {  
		// Null or empty input gives null, not an empty string.
		if (b == null || b.length <= 0) {  
			return null;  
		}  
		StringBuilder sb = new StringBuilder(b.length);  
		for (byte ub : b) {  
			// Each byte becomes two uppercase hex digits and a space, e.g. {0x0A, (byte) 0xFF}
			// gives "0A FF " with a trailing space.
			sb.append(String.format("%02X ", ub));
		}  
		return sb.toString();  
	}  
	
	/**
	 * 
	 * Implements callback methods for GATT events that the app cares about. For
	 * example,connection change and services discovered.
	 */
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The logged value only says whether the discovery request started; results arrive in
			// onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				Log.i(TAG, "Attempting to start service discovery:" 
								+ mBluetoothGatt.discoverServices());
				
				onConnect();
				
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// After the hook runs, the client calls connect again to try to restore the link.
				Log.i(TAG, "Disconnected from GATT server.");
				onDisonnect();
				// reconnect automatically
				mBluetoothGatt.connect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If discovery fails, the device is torn down through _Disconnect rather than kept as
			// a link without services.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mBluetoothGattServiceList = mBluetoothGatt.getServices();
				MojingBLE.this.onServicesDiscovered();
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				_Disconnect();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without reaching onData.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onData(characteristic);
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications arrive here only after setCharacteristicNotification has enabled them
			// for this characteristic.
			Log.w(TAG, "onCharacteristicChanged");
			onData(characteristic);
		}
	};
	
	public void setBluetoothDevice(BluetoothDevice device) {
		mBluetoothDevice = device;
        // With autoConnect false a direct connection is attempted, and all GATT events go to
        // mGattCallback; mManager must be set before this call.
        mBluetoothGatt = mBluetoothDevice.connectGatt(mManager.getCurrentContext(), false, mGattCallback);
	}
	
	/**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Calls made before setBluetoothDevice are logged and ignored.
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    protected void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
            boolean enabled) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Only enables local delivery to onCharacteristicChanged; no descriptor is written here.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }
}
