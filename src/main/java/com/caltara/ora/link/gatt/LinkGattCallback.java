/*
 * Base GATT callback that runs a first-in-first-out queue of link tasks, each yielding operations
 * one at a time. On connect it creates a LinkOperator for the gatt and starts service discovery,
 * and subclasses queue their first tasks when services are found. Read and write completions
 * release the operator and call checkTasks to issue the next operation. Wait operations sleep and
 * then advance directly. A disconnect triggers a delayed reconnect unless closeConnection has set
 * taskDone.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.annimon.stream.Optional;
import com.caltara.ora.OraApplication;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.link.operations.LinkOperation;
import com.caltara.ora.link.operations.LinkOperator;
import com.caltara.ora.link.operations.LinkReadOperation;
import com.caltara.ora.link.operations.LinkWaitOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;
import com.caltara.ora.link.tasks.LinkCommunicationTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LinkGattCallback extends BluetoothGattCallback {

    private static final int RECONNECT_INTERVAL = 2000; // 2 Seconds
    private static final int WAIT_INTERVAL = 2000; // 2 Seconds

    /**
     * The head task is the one in progress; later tasks wait until every operation of the head has
     * been popped.
     */
    private final List<LinkCommunicationTask> tasks = new ArrayList<>();

    /**
     * Bound to the main looper so delayed reconnects run there regardless of which thread the GATT
     * callback came in on.
     */
    private final Handler handler = new Handler(OraApplication.getInstance().getMainLooper());

    /**
     * Null until the first STATE_CONNECTED, and replaced on each reconnect; read, write and
     * perform paths all depend on it.
     */
    protected LinkOperator operator;

    /**
     * Set only by closeConnection. Once true, disconnects no longer schedule a reconnect.
     */
    private boolean taskDone = false;
    public void closeConnection(BluetoothGatt gatt) {
        taskDone = true;
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Appends and immediately tries to advance, so a task added to an empty queue starts at once.
     */
    public void addTask(LinkCommunicationTask task) {
        tasks.add(task);
        checkTasks();
    }

    /**
     * Example: with tasks [A with no operations left, B with a read], A is removed, the recursion
     * reaches B, and B's read goes to the operator. An empty list simply returns.
     */
    protected synchronized void checkTasks() {
        if (tasks.isEmpty()) {
            return;
        }
        LinkCommunicationTask task = tasks.get(0);
        LinkOperation operation = task.popNextOperation();
        if (operation != null) {
            performOperation(operation);
        } else {
            tasks.remove(task);
            checkTasks();
        }
    }

    private void performOperation(LinkOperation operation) {
        if (operation instanceof LinkReadOperation) {
            operator.addReadOperation((LinkReadOperation) operation);
        } else if (operation instanceof LinkWriteOperation) {
            operator.addWriteOperation((LinkWriteOperation) operation);
        } else if (operation instanceof LinkWaitOperation) {
            // No GATT callback follows a wait, so the queue is advanced here after sleeping 2000
            // ms on the calling thread.
            try {
                Thread.sleep(WAIT_INTERVAL);
            } catch (InterruptedException ignored) {}
            checkTasks();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Status is only logged; the branch below acts on newState alone.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connect success");
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connect failure");
        } else {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connect status: " + status);
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connected");
            // Service discovery leads to the subclass's onServicesDiscovered, which seeds the task
            // queue.
            operator = new LinkOperator(gatt);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_CONNECTING) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connecting");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " disconnecting");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " disconnected");
            if (!taskDone) {
                reconnectLink(gatt);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read can leave the value null, so an empty array is substituted for logging.
        Timber.tag("ora_read").d(new String(Optional.ofNullable(characteristic.getValue()).orElse(new byte[]{})));
        // Releases the operator before checkTasks so the next operation can be issued.
        operator.finishRead();
        checkTasks();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Timber.tag("ora_write").d(new String(characteristic.getValue()));
        operator.finishWrite();
        checkTasks();
    }

    private void reconnectLink(BluetoothGatt gatt) {
        gatt.disconnect();
        // Reconnects the same gatt object 2000 ms after disconnecting.
        handler.postDelayed(gatt::connect, RECONNECT_INTERVAL);
    }

    protected void removeLinkFromApp(String address) {
        Intent intent = new Intent(OraApplication.getInstance(), OraLinkService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so the link is removed only once the service is running
        // and the binding connects.
        OraApplication.getInstance().bindService(intent, new RemoveLinkServiceConnection(address), 0);
    }

    protected void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(OraApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * One-shot binding: removes the address, then unbinds itself.
     */
    private class RemoveLinkServiceConnection implements ServiceConnection {

        private final String address;

        private RemoveLinkServiceConnection(String address) {
            this.address = address;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            OraLinkService.LocalBinder binder = (OraLinkService.LocalBinder) iBinder;
            OraLinkService service = binder.getService();
            service.removeLink(address);
            OraApplication.getInstance().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

}
