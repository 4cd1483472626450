/*
 * Runs a background daemon thread that wakes every two minutes and asks the service adapter
 * manager to process. It calls process only when more than runInterval milliseconds have passed
 * since the last run. The single instance is created lazily and starts its thread from the
 * constructor, because autoRun starts true. Calling shutdown clears the volatile atWork flag, and
 * the loop exits after its current sleep.
 */
package gran.app;

import gran.app.adapter.AdapterManager;
import gran.tools.Logger;

import java.util.Date;

public class Daemon extends Thread implements Runnable {

    private static Daemon ourInstance;
    private static Logger log = new Logger("gran.app.Daemon");
        
    private static final long MINUTE = 60000;
    private static final long HOUR = 3600000;
        
    private Object indexLock;
    private long runInterval;
    private long lastRun;
    private boolean autoRun;
    /**
     * Volatile, so a shutdown call from another thread is seen by the run loop without locking.
     */
    private volatile boolean atWork;
    
    public boolean isAtWork() {
        return atWork;
    }
    
    public static synchronized Daemon getInstance()
    {
    if (ourInstance == null) ourInstance = new Daemon(); 
    return ourInstance;
    }
    
    public int getHoursRunInterval() { return (int)(runInterval/HOUR); }
    /**
     * For example, after setRunInterval(30, 1) the interval is 5,400,000 ms. The hours getter
     * returns 1, and this getter returns (5,400,000 - 3,600,000) / 60,000 = 30.
     */
    public int getMinutesRunInterval() { return (int)((runInterval-getHoursRunInterval()*HOUR)/MINUTE); }
    public void setRunInterval(int minutes,int hours) { runInterval = minutes*MINUTE + hours*HOUR; }
    public Date getLastRunDate(){ return new Date(lastRun); }
    public boolean isAutoRunEnabled() { return autoRun; }
    public void setAutoRunEnabled(boolean autoRun) { this.autoRun = autoRun; }
    
    public void startup() {
        atWork = true;
        start();
    }
    public void shutdown() { atWork = false; }
    
    public void run() {
        
        log.debug("Starting Daemon");
        while(isAtWork()) {            
            long currentTime = System.currentTimeMillis();
            // lastRun starts at construction time, so nothing is processed on the very first pass.
            // The loop only checks every two minutes, so any interval shorter than two minutes,
            // such as the one-minute default, is in practice one run per wake-up.
            if(currentTime>lastRun+runInterval) {
                synchronized(indexLock) {
                    AdapterManager.getInstance().getServiceAdapterManager().process();
                    lastRun = currentTime;
                }
            }
            try {
                sleep(2*MINUTE);
            } catch(Exception e){ e.printStackTrace(); }
        }
    }           
    
    private final void initFields() {                
        indexLock = new Object();      
        
        runInterval = 1*MINUTE;
        lastRun = System.currentTimeMillis();
        autoRun = true;
        atWork = false;
    }    
    
    private Daemon() {
        initFields();
        // This must come before startup(), because Thread.setDaemon cannot be called on a thread
        // that is already started.
        setDaemon(true);
        if (isAutoRunEnabled()) startup();
    }
    
}
