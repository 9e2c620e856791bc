/*
 * Relays three events to the one registered LoadFinsh: view loaded, file download finished and
 * file download failed. Each notify method does nothing while no listener is registered.
 */
package com.norvomex.utils;

public class ViewLoadFinishListener {
    public static ViewLoadFinishListener instance = null;
    public LoadFinsh loadFinsh;

    /**
     * A lazily created singleton holds one listener at a time, and each setListener replaces the
     * last.
     */
    public static ViewLoadFinishListener getInstance(){
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both passed it from creating two instances.
        if(instance == null){
            synchronized (ViewLoadFinishListener.class){
                if(instance == null){
                    instance = new ViewLoadFinishListener();
                }
            }
        }

        return instance;
    }

    public void setListener(LoadFinsh loadListener){
        this.loadFinsh = loadListener;
    }


    public void notifyFinish(){
        if (loadFinsh != null){
            loadFinsh.loaded();
        }
    }

    public void notifyFileDownloadFinish(){
        if(loadFinsh != null){
            loadFinsh.fileLoaded();
        }
    }

    public void notifyFileDownLoadFail(){
        if(loadFinsh != null){
            loadFinsh.fileLoadFail();
        }
    }

    public void unRegister(){
        // Notifications are dropped from now on, until setListener is called again.
        loadFinsh = null;
    }

    public interface LoadFinsh{
        void fileLoaded();
        void fileLoadFail();
        void loaded();
    }
}
