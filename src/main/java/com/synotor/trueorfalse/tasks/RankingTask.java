package com.synotor.trueorfalse.tasks;

import android.os.AsyncTask;

import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.podium.PodiumData;
import com.synotor.trueorfalse.api.ranking.RankingArray;
import com.synotor.trueorfalse.api.ranking.RankingData;

/**
 * Loads the global ranking, the user's ranking or the podium in the background and passes it to a
 * RankingCallback tagged with the caller's request id. API.ranking(this) reports back through the
 * RankingLoadListener methods; the worker thread waits on this object until one of them sets
 * loadFinished or the task is cancelled, then returns a result code that onPostExecute hands to
 * notifyResult. rankingType selects both the load path and the callback: 0 global, 1 user, 2
 * podium.
 */
public class RankingTask extends AsyncTask<String, Integer, Integer> implements API.RankingLoadListener {

    public interface RankingCallback {
        void onLoadError(int errorCode, int type);

        void onGlobalRankingLoaded(long requestId, RankingData global);

        void onUserRankingLoaded(long requestId, RankingData user);

        void onPodiumLoaded(long requestId, PodiumData podium);
    }

    private final RankingCallback listener;
    private final int rankingType;

    private RankingData rankingData;
    private PodiumData podiumData;

    /**
     * Passed back unchanged in each loaded callback so the caller can tell which request a result
     * belongs to.
     */
    private final long requestId;

    /**
     * Written by API callbacks under this task's lock and polled by the worker; the 100 ms wait
     * timeout picks up changes without notify.
     */
    private boolean loadFinished = false;
    /**
     * Set by maintenanceWarning; makes a failed or cancelled load report MAINTENANCE instead of
     * GENERAL_ERROR.
     */
    private boolean maintenanceShown = false;

    public RankingTask(RankingCallback callback, int rankingType, long requestId) {
        this.listener = callback;
        this.rankingType = rankingType;
        this.requestId = requestId;
    }

    private void notifyResult(int result) {
        if (listener == null) {
            return;
        }

        // A failure still falls through to the type's loaded callback, which then receives
        // whatever data is stored, possibly null; a type other than 0, 1 or 2 gets no loaded
        // callback.
        if (result != API.ERROR_CODE.SUCCESS.value()) {
            listener.onLoadError(result, rankingType);
        }
        switch (rankingType) {
            case 0:
                listener.onGlobalRankingLoaded(requestId, rankingData);
                break;
            case 1:
                listener.onUserRankingLoaded(requestId, rankingData);
                break;
            case 2:
                listener.onPodiumLoaded(requestId, podiumData);
                break;
        }
    }

    private int loadPodiums() {
        try {
            API.ranking(this);

            // Wait until the load callback fires or the task is cancelled
            synchronized (this) {
                // isCancelled is rechecked at least every 100 ms, so a cancel ends the wait within
                // about that time even if no callback arrives.
                while (!loadFinished && !isCancelled()) {
                    try {
                        wait(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            PodiumData rawPodiums = podiumData;
            if (isCancelled() || rawPodiums == null) {
                return (maintenanceShown ? API.ERROR_CODE.MAINTENANCE : API.ERROR_CODE.GENERAL_ERROR).value();
            } else {
                rawPodiums.getPodiums();
                return API.ERROR_CODE.SUCCESS.value();
            }
        } catch (Exception e) {
            // Any exception from API.ranking or from reading the result ends here and gives
            // GENERAL_ERROR.
            e.printStackTrace();
        }
        return API.ERROR_CODE.GENERAL_ERROR.value();
    }

    private int loadRanking() {
        try {
            API.ranking(this);

            // Wait until the load callback fires or the task is cancelled
            synchronized (this) {
                while (!loadFinished && !isCancelled()) {
                    try {
                        wait(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            RankingData rawRanking = rankingData;

            if (isCancelled() || rawRanking == null) {
                return (maintenanceShown ? API.ERROR_CODE.MAINTENANCE : API.ERROR_CODE.GENERAL_ERROR).value();
            } else {
                rawRanking.getUser();
                RankingArray global = rawRanking.getGlobal();
                // A null global list still counts as success.
                if (global != null) {
                    global.getTop();
                    global.getRest();
                }
                return API.ERROR_CODE.SUCCESS.value();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return API.ERROR_CODE.GENERAL_ERROR.value();
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Only type 2 takes the podium path; every other value, including unknown ones, loads a
        // ranking.
        switch (rankingType) {
            case 2:
                return loadPodiums();
        }
        return loadRanking();
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result == null ? API.ERROR_CODE.GENERAL_ERROR.value() : result);
    }

    @Override
    public int getPage() {
        return 0;
    }

    @Override
    public int getRankingType() {
        return rankingType;
    }

    @Override
    public synchronized void maintenanceWarning() {
        maintenanceShown = true;
    }

    @Override
    protected void onCancelled() {
        // After cancellation AsyncTask calls this instead of onPostExecute; -1 goes through
        // notifyResult like any other result code.
        notifyResult(-1);
    }

    @Override
    public synchronized void onPodiumLoadFinish(PodiumData data) {
        podiumData = data;
        loadFinished = true;
    }

    @Override
    public synchronized void onRankingLoadFinish(RankingData data) {
        rankingData = data;
        loadFinished = true;
    }
}
