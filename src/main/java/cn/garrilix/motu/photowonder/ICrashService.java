/*
 * Binder contract with one call, setValue(int), used to hand a value to CrashService. The Stub is
 * the receiving side: it unpacks incoming transactions and passes them to setValue. asInterface
 * gives callers the local Stub when one lives in the same process, or else a Proxy that writes the
 * int into a Parcel and sends it over the binder.
 */
package cn.garrilix.motu.photowonder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICrashService extends IInterface {

    abstract class Stub extends Binder implements ICrashService {

        private static final String DESCRIPTOR = "cn.garrilix.motu.photowonder.ICrashService";
        /**
         * Both sides must use the same code, or onTransact falls through to the default handler.
         */
        static final int TRANSACTION_setValue = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this object, so same-process
            // callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICrashService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICrashService) {
                return (ICrashService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the framework's descriptor query.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_setValue: {
                // Checks the token written by writeInterfaceToken; a mismatch throws
                // SecurityException before any data is read.
                data.enforceInterface(DESCRIPTOR);
                setValue(data.readInt());
                // Pairs with readException on the proxy side, which rethrows any exception the
                // remote call reported.
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICrashService {

            private IBinder iBinder;

            Proxy(IBinder iBinder) {
                this.iBinder = iBinder;
            }

            public IBinder asBinder() {
                return iBinder;
            }

            public void setValue(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    iBinder.transact(Stub.TRANSACTION_setValue, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the
                    // transaction throws.
                    reply.recycle();
                    data.recycle();
                }

            }
        }

    }

    public abstract void setValue(int value) throws RemoteException;
}
