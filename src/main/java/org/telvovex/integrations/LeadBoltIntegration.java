/*
 * Creates a LeadBolt tracker from the given app id and secret key. It then loads the tracker in an
 * AsyncTask, so loading runs off the calling thread.
 */
package org.telvovex.integrations;

import android.os.AsyncTask;

import com.LeadboltAdvertiser.LBTracker;

public class LeadBoltIntegration
{
  private static LBTracker tracker;
  
  private static class PingServerAsyncTask extends AsyncTask<Integer, Integer, Void> 
  {
      @Override
      protected Void doInBackground(Integer... vals) 
      {
  		LeadBoltIntegration.pingServer();
      	return null;
      }
      
      @Override
      protected void onProgressUpdate(Integer... progress) 
      {
      }
      
      @Override
      protected void onPostExecute(Void result) 
      {
      }
    } 
  
  private static void pingServer()
  {
	  try
	  {
		  // tracker is null when construction in StartSession threw.
		  if (tracker != null)
		  {
		      tracker.loadTracker();
		  }
	  }
	  catch (Exception e)
	  {
	  }
  }

  public static void StartSession(String appId, String secretKey)
  {
	  try
	  {
		  tracker = new LBTracker(BaseIntegration.getActivity(), appId, secretKey);

		  new PingServerAsyncTask().execute(0);
	  }
	  catch (Exception e)
	  {
		  // Reset so that pingServer skips loading after a failed setup.
		  tracker = null;
	  }
  }
}
