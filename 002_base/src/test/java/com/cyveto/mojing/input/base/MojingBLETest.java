/*
 * Tests MojingBLE through Device, a subclass that records each hook call in order. Robolectric's
 * ShadowBluetoothGatt drives the connection callbacks. The tests cover connecting, service
 * discovery, reading data and receiving notifications, dispatching axis values to the
 * translations, reconnecting after a disconnection, closing on failed discovery or on Disconnect,
 * and the byte helpers.
 */
package com.cyveto.mojing.input.base;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MojingBLETest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** A caller's device: one normal and one axis-to-axis translation, hooks recorded. */
    static class Device extends MojingBLE {
        final List<String> hooks = new ArrayList<String>();

        @Override
        protected void _initAxes() {
            // Source 11 is used by both translations: as the single source of the axis-to-axis
            // translation and as the z source of the normal one.
            AxisTranslationAxisToAxis axis = new AxisTranslationAxisToAxis();
            axis.mSrcCode = 11;
            axis.mDesCode = 2;
            AxisTranslationNormal normal = new AxisTranslationNormal();
            normal.mAxisXSrcCode = MotionEvent.AXIS_X;
            normal.mAxisYSrcCode = MotionEvent.AXIS_Y;
            normal.mAxisZSrcCode = 11;
            normal.mDesCode = 1;
            normal.mRangeMax = 200f;
            mAxisTranslationList.add(axis);
            mAxisTranslationList.add(normal);
        }

        @Override
        protected void onConnect() {
            hooks.add("connect");
        }

        @Override
        protected void onServicesDiscovered() {
            // Records the number of services discovered.
            hooks.add("services " + mBluetoothGattServiceList.size());
        }

        @Override
        protected void onData(BluetoothGattCharacteristic characteristic) {
            // Records the characteristic value in hex, as Bytes2HexString formats it.
            hooks.add("data " + Bytes2HexString(characteristic.getValue()));
        }

        @Override
        protected void onDisonnect() {
            hooks.add("disconnect");
        }
    }

    private final Recorder manager = new Recorder();
    private final Device device = new Device();
    private final BluetoothGattService service =
            new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
            UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_READ, 0);
    private ShadowBluetoothGatt gatt;

    @Before
    public void setUp() {
        service.addCharacteristic(characteristic);
        characteristic.setValue(new byte[] {0x0A, (byte) 0xFF});
        // The manager must be set before any event is raised; Init keeps "pad" as the device name
        // and fills the translations through _initAxes.
        device.mManager = manager;
        device.Init("pad", "id", "here", null);
    }

    /**
     * setBluetoothDevice opens the GATT into mBluetoothGatt; the shadow is then given a service to
     * discover and reports the connection, which runs the callbacks.
     */
    private void open() {
        device.setBluetoothDevice(ShadowBluetoothDevice.newInstance(ADDRESS));
        gatt = shadowOf(device.mBluetoothGatt);
        gatt.addDiscoverableService(service);
        gatt.notifyConnection(ADDRESS);
    }

    @Test
    public void deviceConnectsDiscoversAndReadsData() {
        open();
        // The GATT was opened with the device's own callback object.
        assertSame(device.mGattCallback, gatt.getGattCallback());
        // The discovery hook runs before the connect hook.
        assertEquals(asList("services 1", "connect"), device.hooks);

        device.readCharacteristic(characteristic);
        gatt.getGattCallback().onCharacteristicChanged(device.mBluetoothGatt, characteristic);
        // A direct read and a change notification both reach onData, so the value is recorded
        // twice.
        assertEquals(asList("services 1", "connect", "data 0A FF ", "data 0A FF "), device.hooks);

        // Dispatch returns true for a source code that a translation uses, and false for code 99,
        // which none of them uses.
        assertTrue(device.dispatchGenericMotionEvent(MotionEvent.AXIS_Y, 10f, 20f, 30f));
        assertTrue(device.dispatchGenericMotionEvent(11, 10f, 20f, 30f));
        assertFalse(device.dispatchGenericMotionEvent(99, 10f, 20f, 30f));
        assertEquals(asList("move pad 1 10.0 20.0 30.0", "move pad 2 0.0"), manager.take());
    }

    @Test
    public void disconnectionReconnectsAndFailedDiscoveryCloses() {
        open();
        gatt.notifyDisconnection(ADDRESS);
        // A disconnection calls onDisonnect and then connects again, so discovery and connect run
        // a second time.
        assertEquals(asList("services 1", "connect", "disconnect", "services 1", "connect"), device.hooks);

        device.Connect();
        gatt.getGattCallback().onServicesDiscovered(device.mBluetoothGatt, BluetoothGatt.GATT_FAILURE);
        // Failed service discovery closes the GATT and leaves it disconnected.
        assertTrue(gatt.isClosed());
        assertFalse(gatt.isConnected());
    }

    @Test
    public void disconnectClosesOnlyAConnectedDevice() {
        // These are called before any GATT exists, and the test expects them to return without
        // throwing.
        device.readCharacteristic(characteristic);
        device.setCharacteristicNotification(characteristic, true);
        open();

        device.Disconnect();
        // Disconnect before Connect has been called leaves the GATT open and calls no hook.
        assertFalse(gatt.isClosed());
        assertFalse(device.hooks.contains("disconnect"));
        device.Connect();
        device.Disconnect();
        // After Connect, Disconnect closes the GATT and calls onDisonnect.
        assertTrue(gatt.isClosed());
        assertTrue(device.hooks.contains("disconnect"));
    }

    @Test
    public void bytesConvertAsStated() {
        // The first byte is the low one.
        assertEquals(0x1234, MojingBLE.twobytes2short(new byte[] {0x34, 0x12}));
        // The low byte 0xFF is read as unsigned 255, and 255 + 256 = 511.
        assertEquals(511, MojingBLE.twobytes2short(new byte[] {(byte) 0xFF, 0x01}));
        // An array whose length is not two gives 0.
        assertEquals(0, MojingBLE.twobytes2short(new byte[] {1, 2, 3}));
        // Each byte becomes two uppercase hex digits followed by a space, and an empty array gives
        // null.
        assertEquals("0A FF ", device.Bytes2HexString(new byte[] {0x0A, (byte) 0xFF}));
        assertNull(device.Bytes2HexString(new byte[0]));
    }
}
