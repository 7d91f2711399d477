/*
 * Runs draw passes into a shared Graphics state. start creates that state from host type 101 on
 * the first call, or adds flag 16 to the existing one on later calls. applyTo binds a Painter to
 * the state, has a Drawable draw into it and unbinds it, with onPrepare and onFinish hooks around
 * the pass. The constructor runs configure on bufferStore and registers itself with the host, so
 * subclass overrides of these run before subclass fields are set.
 */
package com.nornetor.render.anim;

import com.nornetor.b.core.Disposable;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.settings.PropertyStore;

public abstract class SceneController implements Disposable{

    protected SceneController(ResourceBank context, SceneHost host) {
        this.context = context;
        configure(bufferStore);
        attachHost(host);
    }
    
    protected abstract Painter createFlow(Drawable f, InputManager h, int mapper);
    
    /**
     * activeState exists only after start, so calling this earlier fails with
     * NullPointerException.
     */
    public final void applyTo(Painter g, Object scale, Drawable node)
    {
		onPrepare();
		activeState.attachPainter(g, scale);
		node.drawTo(activeState);
		activeState.clearPainter();
		onFinish();
    }
    

    
    protected void attachHost(SceneHost host) {
        this.host = host;
        // A null host is accepted; registration is then skipped, but createState would fail.
        if(host != null)
        {
	        host.setScene(this);
        }
    }

    protected void configure(PropertyStore buffers)
    {
    	
    }


    
    public void setFlow(Drawable activeNode, InputManager scheduler, int bits)
    {
    	pendingFlow = createFlow(activeNode, scheduler, bits);
    }
    
    protected void onStart()
    {
        
    }


    protected void onStop()
    {
    	
    }
    

    /**
     * Disposes the pending Painter and the state when present, but leaves both fields set.
     */
    protected void releaseResources() {
		if(pendingFlow != null)
		{
			pendingFlow.dispose();
		}
		if(activeState != null)
		{
			activeState.dispose();
		}
	}
    
    protected void onPrepare()
    {
    }

    @Override
    public void dispose() {
        releaseResources();
    }

    public final SceneHost getHost() {
        return host;
    }


    public final PropertyStore getBufferStore()
    {
        return bufferStore;
    }
    
    protected Graphics createState()
    {
        return (Graphics)host.newObjectOfTypeOnly(101);
    }
    
    public final Graphics getState()
    {
        return activeState;
    }
    
    /**
     * onStart runs before the state exists on the first call; later calls keep the same state
     * instance.
     */
    public final void start()
    {
        running = true;
        onStart();
        if(activeState == null)
        {
            activeState = createState();
        }
        else
        {
        	activeState.addFlags(16);
        }
    }

    public final void stop()
    {
        running = false;
        onStop();
    }
    
    public void onIdle()
    {

    }
    

    public final boolean isRunning()
    {
        return running;
    }

    public final Painter getFlow()
    {
        return pendingFlow;
    }
    
    public void onRefresh()
    {

    }
    
    protected void onFinish()
    {
        
    }

    protected Graphics activeState;
    private boolean running;
    protected Painter pendingFlow;
    /**
     * Initialised before the constructor body runs, so configure never receives null.
     */
    protected final PropertyStore bufferStore = new PropertyStore(32);
    protected final ResourceBank context;
    protected SceneHost host;
}
