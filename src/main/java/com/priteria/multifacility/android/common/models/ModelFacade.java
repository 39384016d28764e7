/*
 * Creates both models once, in the constructor, and forwards initialize() and destroy() to them,
 * the local model first in each case. Callers reach every model through getLocalModel() and
 * getRemoteModel() of this one object.
 */
package com.priteria.multifacility.android.common.models;

/**
 * Holds the local model (session and hand-over between screens) and the remote model (one instance
 * of each network model).
 */
public class ModelFacade implements IModel {

    private LocalModel localModel;
    private RemoteModel remoteModel;

    public ModelFacade() {
        localModel = new LocalModel();
        remoteModel = new RemoteModel();
    }

    @Override
    public void initialize() {
        localModel.initialize();
        remoteModel.initialize();
    }

    @Override
    public void destroy() {
        localModel.destroy();
        remoteModel.destroy();
    }

    public LocalModel getLocalModel() {
        return localModel;
    }

    public RemoteModel getRemoteModel() {
        return remoteModel;
    }
}
