package deform.engine;

/**
 * Sets the dialog's progress from the first entry of the owner's progress array, read when run.
 */
public class ProgressUpdater implements Runnable {
		public final ScreenRefreshTask owner;
	    public ProgressUpdater(ScreenRefreshTask owner) {
				this.owner = owner;
			}
	    

	    @Override
	    public void run() { 	
	    	owner.progressDialog.setProgress(owner.progress[0]); 

	    }
}
