/*
 * Serves as the top-level binder returned by AccessService. It keeps one lazily created instance
 * that owns a fixed list of SeDevice objects, built once in the constructor. Clients list device
 * names with getDevices and then fetch a device by one of those names with getDevice.
 */
package com.elterix.access;

import android.os.RemoteException;

import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SeService extends ISeService.Stub {
    private static final String TAG = "SeService";
    /* Singleton: double-checked locking with volatile, created lazily */
    private volatile static SeService singleton;
    private List<SeDevice> seDevices;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first calls create only one instance.
     */
    public static SeService getInstance() {
        if (singleton == null) {
            synchronized (SeService.class) {
                if (singleton == null) {
                    singleton = new SeService();
                }
            }
        }

        return singleton;
    }

    public SeService() {
        seDevices = new ArrayList<>();
        // The list always holds exactly one device, named from the device model with a fixed
        // "-00001" suffix.
        String seDeviceName = "phone-oneplus-" + Utils.getDeviceModel() + "-00001";
        SeDevice seDevice = new SeDevice(seDeviceName);
        seDevices.add(seDevice);
    }
    
    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String[] getDevices() {
        String[] devices = new String[seDevices.size()];
        int i =0;
        for (SeDevice device : seDevices) {
            try {
                devices[i++] = device.getName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return devices;
    }

    /**
     * Matches by exact name and returns the first hit. An unknown name, including null, logs an
     * error and returns null.
     */
    @Override
    public ISeDevice getDevice(String dev) {
        SeDevice device = null;

        Iterator<SeDevice> it = seDevices.iterator();
        while(it.hasNext()){
            device = it.next();
            try {
                if( device.getName().equals(dev) )
                {
                    return device;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        LogUtil.loge(TAG, "getDevice with null");
        return null;
    }
}
