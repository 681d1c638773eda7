/*
 * Binder interface through which a service reports the outcome of a command to a client: success
 * with the response bytes, or failure with an error code and the request bytes. A caller turns a
 * remote IBinder into this interface with Stub.asInterface; Stub.Proxy writes the descriptor
 * token, command id, any error code and the byte array into a parcel and sends it one-way, and the
 * receiving Stub.onTransact checks the token, reads the same values in the same order and calls
 * the implementation.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIChannelCallback extends IInterface {
	
	/**
	 * Subclass it on the receiving side and implement ResponseSuccess and ResponseFail; it is both
	 * the local object and the target of incoming transactions.
	 */
	public abstract class Stub extends Binder implements IIChannelCallback {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IIChannelCallback";
		/**
		 * Proxy and stub must agree on these codes, so renumbering one side alone sends calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_ResponseSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_ResponseFail = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface return this object in the same
			// process, so asInterface skips the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.alibaba.mobileim.channel.service.IIChannelCallback interface,
		 * generating a proxy if needed.
		 */
		public static IIChannelCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			final IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IIChannelCallback))) {
				return ((IIChannelCallback) iin);
			}
			// No local object is registered under this descriptor, so calls cross the process
			// boundary through a proxy.
			return new IIChannelCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_ResponseSuccess: {
				// enforceInterface rejects a parcel whose token differs from DESCRIPTOR before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				final int _arg0; // cmdid
				_arg0 = data.readInt();
				byte[] _arg1;
				_arg1 = data.createByteArray();
				this.ResponseSuccess(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_ResponseFail: {
				data.enforceInterface(DESCRIPTOR);
				final int _arg0; // cmdid
				int _arg1; // errcode
				_arg0 = data.readInt();
				_arg1 = data.readInt();
				byte[] _arg2;
				_arg2 = data.createByteArray();
				this.ResponseFail(_arg0, _arg1, _arg2);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IIChannelCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void ResponseSuccess(int cmdid, byte[] rspdata) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cmdid);
					_data.writeByteArray(rspdata);
					// FLAG_ONEWAY makes transact return without waiting for the remote method, so
					// no reply parcel is passed and no remote error comes back.
					mRemote.transact(TRANSACTION_ResponseSuccess, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// The parcel is recycled in finally so it returns to the pool even if transact
					// throws.
					_data.recycle();
				}
			}

			public void ResponseFail(int cmdid, int errcode, byte[] reqdata) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cmdid);
					_data.writeInt(errcode);
					_data.writeByteArray(reqdata);
					mRemote.transact(TRANSACTION_ResponseFail, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

	}

	public void ResponseSuccess(int cmdid, byte[] rspdata) throws RemoteException;

	public void ResponseFail(int cmdid, int errcode, byte[] reqdata) throws RemoteException;
}
