/*
 * Routes data-exchange calls from the native library to one handler per type. Type numbers 1 to 11
 * map to exchangers[eType - 1], so eType 3 reaches ExchangeType3. A number outside that range
 * makes Alloc return null and the export and setup calls return -1. Loading the class first loads
 * the magtsdk library unless another class already has. It then allocates a shared object per type
 * and registers the singleton Instance as the native callback target.
 */
package com.mediatek.magt;

import android.util.Log;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;

@Keep
final class MAGTDataExchange implements IDataExchange {

    public static final String TAG = "MAGTServiceDataExchange";

    /**
     * This list, the eType < 12 bound in every method and the exchangers array must change
     * together, since index eType - 1 is used without checking the array length.
     */
    public static final int[] SupportTypes = {1,2,3,4,5,6,7,8,9,10,11};

    private static final Object[] sharedDataList = new Object[SupportTypes.length];

    private final IDataExchange[] exchangers;

    public static final MAGTDataExchange Instance = new MAGTDataExchange();

    public MAGTDataExchange()
    {
        exchangers = new IDataExchange[]{
            new ExchangeType1(),
            new ExchangeType2(),
            new ExchangeType3(),
            new ExchangeType4(),
            new ExchangeType5(),
            new ExchangeType6(),
            new ExchangeType7(),
            new ExchangeType8(),
            new ExchangeType9(),
            new ExchangeType10(),
            new ExchangeType11(),
        };
    }

    @Override public final Object Alloc(int eType, int dataSize)
    {
        if (eType > 0 && eType < 12)
        {
            IDataExchange exchanger = exchangers[eType - 1];
            return (exchanger == null) ? null : exchanger.Alloc(eType, dataSize);
        }

        return null;
    }

    @Override public final int ExportData(Object user, int eType, int[] data, int dataSize, int unitSize)
    {

        if (eType > 0 && eType < 12)
        {
            IDataExchange exchanger = exchangers[eType - 1];
            return (exchanger == null) ? -1 : exchanger.ExportData(user, eType, data, dataSize, unitSize);
        }

        return -1;
    }

    @Override public final int ExportData64(Object user, int eType, long[] data, int dataSize, int unitSize)
    {
        if (eType > 0 && eType < 12)
        {
            IDataExchange exchanger = exchangers[eType - 1];
            return (exchanger == null) ? -1 : exchanger.ExportData64(user, eType, data, dataSize, unitSize);
        }

        return -1;
    }

    @Override public final int[] GetSupportTypes()
    {
        return SupportTypes;
    }

    @Override public int SetupObject(Object user, int eType, int[] data, int dataSize, int unitSize)
    {
        if (eType > 0 && eType < 12)
        {
            IDataExchange exchanger = exchangers[eType - 1];
            return (exchanger == null) ? -1 : exchanger.SetupObject(user, eType, data, dataSize, unitSize);
        }

        return -1;
    }

    @Override public final int SetupObject64(Object user, int eType, long[] data, int dataSize, int unitSize)
    {
        if (eType > 0 && eType < 12)
        {
            IDataExchange exchanger = exchangers[eType - 1];
            return (exchanger == null) ? -1 : exchanger.SetupObject64(user, eType, data, dataSize, unitSize);
        }

        return -1;
    }

    static {
        // NativeHolder.lock and the null check make sure the library is loaded and NativeLibImpl
        // created only once, whichever class of the package initializes first.
        synchronized (NativeHolder.lock)
        {
            if (NativeHolder.nativeLib == null)
            {
                System.loadLibrary("magtsdk");
                NativeHolder.nativeLib = new NativeLibImpl();
            }
        }
        Log.d(TAG, "Register Data Exchanges");
        try
        {
            // Static fields initialize in textual order, so SupportTypes, sharedDataList and
            // Instance already exist here. Each type gets an object of size 100. The registration
            // call sits inside the loop, so it runs once per type with the same arguments. An
            // exception is printed and the class still finishes loading.
            for (int index = 0; index < SupportTypes.length; ++index) {
                sharedDataList[index] = Instance.exchangers[index].Alloc(SupportTypes[index], 100);
                if (NativeHolder.nativeLib != null)
                    NativeHolder.nativeLib.RegisterDataExchangeCallbacks(SupportTypes, Instance);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
