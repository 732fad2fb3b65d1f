/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3), which no registry here serves: the
 * headless fragment that asks the system and completes each request when its answer arrives.
 */
package com.tbruyelle.rxpermissions3;

import androidx.fragment.app.Fragment;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import java.util.HashMap;

public class RxPermissionsFragment extends Fragment {
    private final HashMap<Integer, CompletableSubject> pending = new HashMap<>();
    private int nextCode = 1;

    public Completable ask(String[] permissions) {
        int code = nextCode++;
        CompletableSubject done = CompletableSubject.create();
        pending.put(code, done);
        requestPermissions(permissions, code);
        return done;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CompletableSubject done = pending.remove(requestCode);
        if (done != null) done.onComplete();
    }
}
