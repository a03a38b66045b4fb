package com.view.ppcs.api.InterfaceManager;

/**
 * Receives downloaded bytes; userData is the request's id and cmd is -1000 on the last piece.
 */
public interface IDownloadData {
    void onDownloadData(String did, byte[] data, int size, int userData, int cmd);
}
