// Stand-in for Acp's result listener (com.mylhyl.acp.AcpListener).
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
