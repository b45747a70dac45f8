package com.jinghai.won.io;

/**
 * Stand-in for the Jinghai ad SDK's ad listener: JDn reports a load, a click or an error code here.
 */
public interface DoLn {

    void onLoaded();

    void onClick();

    void onError(int errorCode);

    void onInstall(String packageName);
}
