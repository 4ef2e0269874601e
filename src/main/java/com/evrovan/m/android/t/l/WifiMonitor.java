package com.evrovan.m.android.t.l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.evrovan.m.android.t.l.domain.WifiInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Wifi规则：
 * 1. 按时间维护一个wifi池
 * 2. 池中本批次新出现的wifi超过一定比例（目前50%）就通知一次扫描结果
 * 3. 停留状态下，距上次扫描超过时间T后才处理新的扫描结果，计算方法为：T = 15000 + 10000 * (停留的分钟数，不足5分钟按0计)
 * 4. 按当前wifi的平均存活时间（单个上限3分钟）判断移动状态：
 *   4.1 超过2分钟，认为是停留
 *   4.2 超过30秒，认为是步行
 *   4.3 否则认为是驾驶
 */

public class WifiMonitor
{
    /** 停留 */
    public static final int MOVE_DWELL = 1;
    /** 步行 */
    public static final int MOVE_WALK  = 2;
    /** 驾驶 */
    public static final int MOVE_DRIVE = 3;
    
    
    /**
     * Bit flags passed to setWifiListener. Only callbacks whose bit is set are posted.
     */
    public static final int FLAG_STATE_UPDATE = 0x1, FLAG_SCAN_UPDATE = 0x2, FLAG_SCAN_TIMEOUT = 0x4,
            FLAG_MOVE_UPDATE = 0x8;
    
    
    public static interface  WifiListener
    {
        /** wifi可以使用状态变化，可能是有了wifi或没有wifi */
        void onWifiStateChanged();
        
        /** 移动状态改变 */
        void onMoveUpdate(final int move);
        
        /** 获取了一批新结果 */
        void onScanUpdate(final long time, final List<WifiInfoVO> result);
        
        /** 扫描超时 */
        void onScanTimeout();
    }
    
    
    
    /**
     * This class keeps a pool of seen wifis keyed by BSSID. It derives the move state from their
     * average lifetime and decides when a batch is new enough to report. Its state is intended to
     * be touched on mHandler's thread.
     */
    public class WifiStatist
    {
        private class UpdateWifiRunner implements Runnable
        {
            private UpdateWifiRunner(final long time, final List<WifiInfoVO> ls)
            {
                mTime = time;
                mWifiLs = ls;
            }
            
            @Override
            public void run()
            {
                try
                {
                    long count = 0;
                    long lifeCount = 0;
                    long newly = 0;
                    // Each batch gets a fresh pool number. An entry's lastPool is set to it, and
                    // the cleaner measures staleness as how many batches ago the entry was last
                    // seen.
                    long pool = mWave++;
                    
                    if ( mWifiLs != null )  for(final WifiInfoVO vo : mWifiLs)
                    {
                        final long name = vo.getBssid();
                        // 0->bornTime, 1->lastTime, 2->lastPool
                        long[] living = mWifiLifeMap.get(name);
                        if ( living == null )
                        {
                            living = new long[]{mTime, mTime, pool};
                            
                            mWifiLifeMap.put(name, living);
                            ++newly;
                        } else
                        {
                            living[1] = mTime;
                            living[2] = pool;
                            // 看看在上次上报后是否有新结果
                            if ( living[0] > mLastNotifyTime )   ++newly;
                        }
                        
                        ++count;
                        // Each wifi's contribution is capped at 180000 ms (3 minutes). One
                        // long-lived access point therefore cannot push the average into DWELL
                        // alone. Example: lives of 200000, 40000 and 0 count as 180000+40000+0,
                        // giving an average of 73333, which is WALK.
                        lifeCount += Math.min(180000, living[1] - living[0]);
                    }
                    
                    // An empty or null list returns here, before any division. Move state,
                    // cleaning and notification are all left unchanged in that case.
                    if ( count == 0 )   return;
                    
                    final int avgLife = (int)(lifeCount / count);
                    // The thresholds are strict. An average of exactly 120000 is WALK, and exactly
                    // 30000 is DRIVE.
                    int move = avgLife > 120000 ? MOVE_DWELL : (avgLife > 30000 ? MOVE_WALK : MOVE_DRIVE);
                    
                    putil.LogUtil.log(
                            (move == MOVE_DWELL ? "DWELL" : (move == MOVE_WALK ? "WALK" : "DRIVE")) +
                            ", size " + newly + "/" + count +
                            ", Avrg life: " + avgLife
                            );
                    
                    // 更新移动状态（可能内部会更新忽略周期）
                    notifyMoveUpdate(move);
                    
                    // 保持池大小，防止无止境的扩大
                    if ( SystemClock.uptimeMillis() - mLastCleanClock > 60000 )
                        mCleanCountDown.delayRun(100);
                    
                    // 如果本批次中新出现的wifi超过一定比例，则通知扫描结果
                    if ( 100.0 * newly / count >= 50 )
                    {
                        // This must be set before notifying. Wifis born at or before this time
                        // stop counting as new in later batches.
                        mLastNotifyTime = mTime;
                        
                        notifyScanUpdate();
                    }
                } catch (Exception e)
                {
                }
            }
            
            private long mTime;
            private List<WifiInfoVO> mWifiLs;
        }
        
        private WifiStatist()
        {
        }
        
        public boolean canCollect(final long time)
        {
            return  // 过滤过于频繁的采集
                    time > mLastProvideTime && 
                    time > mLastProvideTime + 0.9 * mAppendInterval;
        }
        
        public void provide(final long time, final List<WifiInfoVO> wifiLs)
        {
            if ( !canCollect(time) )
                putil.LogUtil.log("wifi scan skip");
            else if ( SystemClock.uptimeMillis() - mLastGpsClock < 3000 )
                putil.LogUtil.log("wifi scan skip, has gps");
            else
            {
                // The time is recorded before the runner is posted. A second provide for the same
                // time is rejected even if the first update has not run yet.
                updateCollectTime(time);
                
                // 自动定时扫描
                if ( mEnableManualScan )    mScanDelay.delayRun(mAppendInterval);
                
                // 更新wifi数据
                mHandler.post(new UpdateWifiRunner(time, wifiLs));
            }
        }
        
        public void start()
        {
        }
        
        public void stop()
        {
            mCleanCountDown.cancelRun();
        }
        
        public void updateCollectTime(final long time)
        {
            mLastProvideTime = time;
        }
        
        public void updateGpsClock()
        {
            mLastGpsClock = SystemClock.uptimeMillis();
        }
        
        
        /**
         * The key is the BSSID number. The value holds {bornTime, lastTime, lastPool}, and the
         * array is updated in place.
         */
        final Map<Long, long[]> mWifiLifeMap = new HashMap<Long, long[]>();
        
        private long mLastProvideTime = -1, mLastNotifyTime = -1;
        long mLastCleanClock = -1;
        private long mLastGpsClock = -30000;
        long mWave = 0;
        
        
        private final putil.DelayTask mCleanCountDown = new putil.DelayTask(
                mHandler, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Nothing can be stale until more than mKeepWave batches have been
                            // processed.
                            if ( mWave <= mKeepWave )  return;
                            
                            // The clean time is stamped only when a clean actually runs. The
                            // runner keeps scheduling cleans until one happens.
                            mLastCleanClock = SystemClock.uptimeMillis();
                            
                            int rmCot = 0;
                            
                            // 清除不活跃的wifi
                            final Iterator<Map.Entry<Long, long[]>> iter = mWifiLifeMap.entrySet().iterator();
                            while ( iter.hasNext() )
                            {
                                final Map.Entry<Long, long[]> entry = iter.next();
                                
                                final long[] live = entry.getValue();
                                // An entry is removed once it has been absent for more than
                                // mKeepWave batches. With 8, an entry last seen in pool 3 survives
                                // until mWave reaches 12.
                                if ( mWave - live[2] > mKeepWave )
                                {
                                    iter.remove();
                                    ++rmCot;
                                }
                            }
                            
                            putil.LogUtil.log("clean wifi pool. remove: " + rmCot + ", left: " + mWifiLifeMap.size());
                        } catch (Exception e)
                        {
                        }
                    }});
    }
    
    
    WifiListener mWifiListener = null;
    private int mFlags = 0;
    /**
     * The state starts as DRIVE. The first DRIVE batch therefore produces no move update, and
     * scanning starts in the timed mode.
     */
    private int mMoveState = MOVE_DRIVE;
    
    long mLastScanTime = -1;
    List<WifiInfoVO> mLastScanResult = null;
    
    private long mDwellStartTime = -1;
    
    private boolean mEnableManualScan = true;
    /**
     * The initial 5 s matches the DRIVE setting.
     */
    int mIgnoreInterval = 5000;
    int mKeepWave = 8;
    private int mAppendInterval = 1000 * 20;
    /**
     * The 2-minute default applies until mUpdateIgnoreMaxDelay first runs, and during daytime
     * hours.
     */
    int mIgnoreMax = 1000 * 60 * 2;
    
    public final WifiStatist mWifiStatist;
    
    private final Context mContext;
    private final Handler mHandler;
    
    
    
    public WifiMonitor(Context context, Handler handler)
    {
        mContext = context;
        mHandler = handler;
        
        mWifiManager = getWifiManager(mContext);
        
        mWifiStatist = new WifiStatist();
        
        mScanCountDown = new putil.DelayTask(mHandler, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if ( mWifiListener != null && (mFlags & FLAG_SCAN_TIMEOUT) == FLAG_SCAN_TIMEOUT )    mWifiListener.onScanTimeout();
                } catch (Exception e)
                {
                }
            }});
        
        mScanDelay = new putil.DelayTask(mHandler, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    tryScan(1000 * 5);
                } catch (Exception e)
                {
                }
            }});
        
        mUpdateIgnoreMaxDelay = new putil.DelayTask(mHandler, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // 按时段设置最大忽略周期
                    switch ( Calendar.getInstance().get(Calendar.HOUR_OF_DAY) )
                    {
                    case 0  :
                    case 1  :
                    case 2  :
                    case 3  :
                    case 4  :
                    case 5  :
                        mIgnoreMax = 1000 * 60 * 30;
                        break;
                    case 6  : case 7 :
                    case 21 : case 22 : case 23 :
                        mIgnoreMax = 1000 * 60 * 10;
                        break;
                        
                    // 其他
                    default : mIgnoreMax = 1000 * 60 * 2; break;
                    }
                    
                    // 整点更新下一个周期
                    long delay = 1000 * 60 * 60 - System.currentTimeMillis() % (1000 * 60 * 60);
                    mUpdateIgnoreMaxDelay.delayRun(delay);
                } catch (Exception e)
                {
                }
            }});
    }

    
    
    private final WifiManager getWifiManager(final Context context)
    {
        WifiManager wifi = null;
        try
        {
            wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e)
        {
        }
        
        return wifi;
    }
    
    
    final List<WifiInfoVO> makeNearbyWifiInfo()
    {
        // This never returns null. The list is empty when there is no WifiManager or no results,
        // and entries that create returns as null are skipped.
        final List<WifiInfoVO> ls = new ArrayList<WifiInfoVO>();
        
        final List<ScanResult> scanRet = mWifiManager == null ? null : mWifiManager.getScanResults();
        if ( scanRet != null ) for (ScanResult scanResult : scanRet)
        {
            final WifiInfoVO wifiInfo = WifiInfoVO.create(
                    scanResult.BSSID, scanResult.level, false);
            
            if ( wifiInfo != null ) ls.add(wifiInfo);
        }
        
        return ls;
    }
    
    private void notifyMoveUpdate(int move)
    {
        // 检查是否应该上报状态
        if ( move != mMoveState )
        {
            putil.LogUtil.log("update move state: " + move);
            mMoveState = move;
            
            // 更新基础参数
            switch ( move )
            {
            // DWELL stops timed scans and records when dwelling began. Later DWELL batches grow
            // the interval from this time.
            case MOVE_DWELL : mEnableManualScan = false; mScanDelay.cancelRun(); mIgnoreInterval = 1000 * 15; mDwellStartTime = System.currentTimeMillis(); break;
            case MOVE_WALK  : mEnableManualScan = false; mScanDelay.cancelRun(); mIgnoreInterval = 1000 * 10; break;
            // DRIVE is the only state that re-enables timed scanning. It restarts the scan delay
            // straight away.
            case MOVE_DRIVE : mEnableManualScan = true;  mScanDelay.delayRun(1L * mAppendInterval);         mIgnoreInterval = 1000 * 5;  break;
            }
            
            // 通知上层
            final WifiListener listener = mWifiListener;
            final int fMove = move;
            // The listener is captured before posting. A later unset or replace does not affect a
            // callback that is already queued.
            if ( listener != null && (mFlags & FLAG_MOVE_UPDATE) == FLAG_MOVE_UPDATE )
                    mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.onMoveUpdate(fMove);
                    } catch (Exception e)
                    {
                    }
                }});
        } else if ( move == MOVE_DWELL )
        {
            // 停留时，如果超过一段时间，则减少扫描频率
            int minutes = (int)((System.currentTimeMillis() - mDwellStartTime) / 60000);
            // Dwell minutes under 5 count as 0. Example: 4 minutes gives 15000 ms, and 7 minutes
            // gives 85000 ms.
            if ( minutes < 5 )  minutes = 0;
            // This implements T = 15000 + 10000 * minutes from the header rules. Its effect is
            // still capped by mIgnoreMax in the receiver.
            int interval = 1000 * (10 + 5 + 10 * minutes);
            
            if ( mIgnoreInterval != interval )
            {
                mIgnoreInterval = interval;
                putil.LogUtil.log("update ignore interval: " + mIgnoreInterval);
            }
        }
    }
    
    private void notifyScanUpdate()
    {
        final WifiListener listener = mWifiListener;
        final List<WifiInfoVO> result = mLastScanResult;
        final long lastScanTime = mLastScanTime;
        
        // The scan timeout is cancelled whenever results are reported. This happens even when no
        // listener or flag will receive them.
        mScanCountDown.cancelRun();
        
        // The result and time are copied first. A scan arriving before the posted runnable
        // executes cannot change what is delivered.
        if ( listener == null || (mFlags & FLAG_SCAN_UPDATE) != FLAG_SCAN_UPDATE || result == null ) return ;
        
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    putil.LogUtil.log("update scan result, " + result.size() + " wifi");
                    listener.onScanUpdate(lastScanTime, result);
                } catch (Exception e)
                {
                }
            }});
    }
    
    final void notifyStateUpdate()
    {
        final WifiListener listener = mWifiListener;
        if ( listener == null || (mFlags & FLAG_STATE_UPDATE) != FLAG_STATE_UPDATE ) return ;
        
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    listener.onWifiStateChanged();
                } catch (Exception e)
                {
                }
            }});
    }
    
    public WifiInfoVO gainHostWifi()
    {
        WifiInfoVO ret = null;
        
        try
        {
            if ( mWifiManager != null && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
            {
                final WifiInfo wifi = mWifiManager.getConnectionInfo();
                if (wifi != null) ret = WifiInfoVO.create(
                        wifi.getBSSID(),
                        wifi.getRssi(),
                        true);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    public void setWifiListener(final WifiListener listener, final int flags) {
        mWifiListener = listener;
        mFlags = flags;
    }
    
    public void start()
    {
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(mWifiReceiver, filter);
            
            // 首次扫描
            mScanDelay.delayRun(1L * mAppendInterval);
            
            // 更新最大忽略值
            mUpdateIgnoreMaxDelay.delayRun(0);
            
            mWifiStatist.start();
        } catch (Exception e)
        {
        }
    }
    
    /**
     * All of these calls share one try, so an exception from unregisterReceiver skips the
     * remaining cancellations.
     */
    public void stop()
    {
        try
        {
            mContext.unregisterReceiver(mWifiReceiver);
            
            mWifiStatist.stop();
            
            mScanDelay.cancelRun();
            
            mScanCountDown.cancelRun();
            
            mUpdateIgnoreMaxDelay.cancelRun();
        } catch (Exception e)
        {
        }
    }


    /**
     * This arms the timeout before scanning. onScanTimeout fires unless a qualifying batch is
     * reported within the timeout.
     */
    public void tryScan(long timeout) {
        if ( mWifiManager == null ) return ;
        
        mScanCountDown.delayRun(timeout);
        
        // Results less than 2 s old are fed back to the statistics instead of starting another
        // scan. That reuse can still be rejected by canCollect.
        if ( System.currentTimeMillis() - mLastScanTime > 1000L * 2 )
        {
            mWifiManager.startScan();
        } else
            mWifiStatist.provide(mLastScanTime, mLastScanResult);
    }
    
    public void unsetWifiListener()
    {
        mWifiListener = null;
        mFlags = 0;
    }
    
    
    private final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                final String action = intent.getAction();
                
                // wifi可用状态变更
                if ( action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) )
                {
                    notifyStateUpdate();
                }
                // 扫描完成
                else if ( action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) )
                {
                    final long clock = System.currentTimeMillis();
                    
                    // 在忽略周期内的，不解析
                    if ( clock - mLastScanTime < Math.min(mIgnoreMax, mIgnoreInterval) )
                    {
                        putil.LogUtil.log("wifi scan ignore");
                        return  ;
                    }
                    
                    // 更新新的wifi结果
                    mLastScanTime = clock;
                    mLastScanResult = makeNearbyWifiInfo();
                    
                    // 只要扫描到结果，则提供
                    mWifiStatist.provide(mLastScanTime, mLastScanResult);
                }
                
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    
    final putil.DelayTask mUpdateIgnoreMaxDelay;
    private final putil.DelayTask mScanCountDown;
    private final putil.DelayTask mScanDelay;
    
    
    private final WifiManager mWifiManager;
}
