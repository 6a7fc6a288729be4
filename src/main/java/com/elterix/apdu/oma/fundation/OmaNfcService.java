/*
 * Connects to the SEService, keeps one Session per media type, and hands out opened channels
 * through NfcObjectContainer. pullNfcChannel first asks the container for an NfcObject matching
 * the (instance_id, channelType, mediaType) triple. Only on a miss does it connect the service,
 * find or open the session, build an OmaNfcChannel, open it and push it into the container.
 * getSeService makes the caller wait until the service reports it is connected, and the SEService
 * is built with the stored context, so setContext must come first. releaseNfc tears down sessions,
 * service and container entries together, and it is also the recovery step after reader or session
 * errors.
 */
package com.elterix.apdu.oma.fundation;

import android.content.Context;

import com.elterix.apdu.bean.Content;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.service.SnowballNfcException;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.synctask.SynchronizedManager;
import com.elterix.common.util.ValueUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class OmaNfcService {

    private final String TAG = OmaNfcService.class.getSimpleName();
    /**
     * Last result of pullNfcChannel, overwritten on every call.
     */
    private NfcObject nfcObject;
    private SEService seService;
    /**
     * Sessions keyed by channelMediaType (0, 1 or 2). The map is created lazily and set to null by
     * releaseNfc.
     */
    private Map<Integer, Session> sessions;
    private Context context;
    /**
     * Reader chosen when a session was last opened. It is kept between calls, so a pull that
     * reuses a cached session still passes the reader check before the channel is built.
     */
    private Reader currentReader;

    public OmaNfcService() {

    }

    /**
     * Builds the SEService on a new thread. Its serviceConnected callback stores the service and
     * calls unLock, while this thread calls lock() and waits for it.
     */
    public void getSeService() {
        LogUtil.log(TAG, " getSeService start.");
        long start = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {
                seService = new SEService(context, new SEService.CallBack() {
                    @Override
                    public void serviceConnected(SEService eSeService) {
                        LogUtil.log(TAG, " getSeService success.");
                        seService = eSeService;
                        SynchronizedManager.getInstance().getSm().unLock();
                    }
                });
            }
        }).start();

        // Waiting here means the seService logged and used after this call is the connected one,
        // not just the constructed one.
        SynchronizedManager.getInstance().getSm().lock();

        LogUtil.log(TAG, " getSeService end. seService=" + seService + "costtime=" + (System.currentTimeMillis() - start));
    }

    /**
     * A hit in the container is returned without touching the service or the sessions. For
     * example, a second call with the same instance_id, channelType and mediaType gets the stored
     * object back and opens no new channel.
     */
    public NfcObject pullNfcChannel(String instance_id, int channelType, int channelMediaType) throws SnowballNfcException {
        LogUtil.log(TAG, " pullNFCChannel start ");
        nfcObject = NfcObjectContainer.getInstance().pull(instance_id, channelType, channelMediaType);
        long start = System.currentTimeMillis();

        //channel num is over set value ?
        if (nfcObject == null && NfcObjectContainer.getInstance().isFull()) {
            throw new SnowballNfcException(" channel limit ");
        }

        if (nfcObject == null) {
            //get service
            if (seService == null) {
                getSeService();
            } else {
                LogUtil.log(TAG, " pullNFCChannel seService is last time object ");
            }
            LogUtil.log(TAG, " pullNFCChannel seService= " + seService);
            if (seService == null) {
                throw new SnowballNfcException("seService is null");
            }

            // If the session is not there
            if (sessions == null) {
                sessions = new HashMap<>();
            }
            // One session serves every channel of a media type, so two pulls for mediaType 0 with
            // different AIDs share one eSE session.
            Session session = sessions.get(channelMediaType);
            if (session == null) {
                try {
                    // get readers
                    Reader[] readers = seService.getReaders();
                    // An empty reader list is treated as a stale service. releaseNfc also empties
                    // the container, then the service is reconnected and the readers are fetched
                    // once more.
                    if (readers == null || readers.length == 0) {
                        LogUtil.log(TAG, " pullNFCChannel readers is null,need shutdown and getService ");
                        releaseNfc();
                        getSeService();
                        sessions = new HashMap<>();
                        readers = seService.getReaders();
                    }

                    if (readers != null && readers.length > 0) {
                        // pick the reader for the media type: 0 eSE, 1 SD, 2 SIM
                        currentReader = null;
                        // The match is a substring test on the reader name, and the loop does not
                        // stop at the first hit. So the last matching reader wins: with readers
                        // "SIM1" and "SIM2" and mediaType 2, "SIM2" is used.
                        for (Reader reader : readers) {
                            if (!ValueUtil.isEmpty(reader.getName())) {
                                LogUtil.log(TAG, "pullNFCChannel readerName= " + reader.getName());
                                switch (channelMediaType) {
                                    case 0:
                                        if (reader.getName().contains("eSE")) {
                                            currentReader = reader;
                                        }
                                        break;
                                    case 1:
                                        if (reader.getName().contains("SD")) {
                                            currentReader = reader;
                                        }
                                        break;
                                    case 2:
                                        if (reader.getName().contains("SIM")) {
                                            currentReader = reader;
                                        }
                                        break;
                                    default:
                                        LogUtil.loge(TAG, "pullNFCChannel mediaType:" + channelMediaType + " NOT handled");
                                        break;
                                }
                            }
                        }
                        if (currentReader != null) {
                            try {
                                // generate session
                                session = currentReader.openSession();
                                // The session is cached so later misses for this media type skip
                                // reader lookup.
                                sessions.put(channelMediaType, session);
                                LogUtil.log(TAG, "pullNFCChannel openSession successfully  ");
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtil.loge(TAG, "pullNFCChannel openSession failure : " + e.getMessage());
                                releaseNfc();
                                throw new SnowballNfcException("openSession failure : " + e.getMessage());
                            }
                        } else {
                            throw new SnowballNfcException(" reader is null ");
                        }
                    } else {
                        throw new SnowballNfcException(" readers is null");
                    }
                } catch (Exception e) {
                    // Every failure in this block is caught here, including the
                    // SnowballNfcExceptions thrown inside it. Each one tears down the service,
                    // sessions and container, and is rethrown with only its message text.
                    releaseNfc();
                    throw new SnowballNfcException(e.getMessage());
                }
            } else {
                LogUtil.log(TAG, " pullNFCChannel session is last time object ");
            }

            if (currentReader == null) {
                throw new SnowballNfcException(" reader is null ");
            }
            LogUtil.log(TAG, "pullNFCChannel currentReader = " + currentReader.getName());
            // If openChannel throws, the exception goes straight to the caller and nothing is
            // pushed, but the session stays cached for the next try.
            INfcChannel nfcChannel = new OmaNfcChannel(instance_id, channelType, channelMediaType, session);
            byte[] response = nfcChannel.openChannel();
            NfcObjectContainer.getInstance().push(nfcChannel, response, instance_id, channelType, channelMediaType);
            // The object is read back from the container, so the caller gets the same instance
            // that later pulls will find.
            nfcObject = NfcObjectContainer.getInstance().pull(instance_id, channelType, channelMediaType);
        }

        LogUtil.log(TAG, " pullNFCChannel end,costtime=" + (System.currentTimeMillis() - start));
        return nfcObject;
    }

    /**
     * Closes the channels on every cached session but keeps the sessions and the service. It then
     * empties the container's list directly, so the next pull opens fresh channels on the existing
     * sessions.
     */
    public void closeChannelAll() {
        String TAG_INFO = " closeChannelAll ";
        // Closing NFC session
        if (sessions != null && sessions.size() > 0) {
            for (Session session : sessions.values()) {
                try {
                    session.closeChannels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.log(TAG, TAG_INFO + "  execute successfully ");
            }
            NfcObjectContainer.getInstance().list().clear();
        } else {
            LogUtil.log(TAG, TAG_INFO + "  session is null ");
        }
    }

    /**
     * Removes only the container entry for the content's triple; no session or service call is
     * made here.
     */
    public void closeChannel(Content content) {
        NfcObjectContainer.getInstance().remove(content.getInstance_id(), content.getChannelType(), content.getMediaType());
    }

    /**
     * Tears down in a fixed order: each session's channels, then the session, then the service,
     * and last the container entries. Leaving seService and sessions null makes the next
     * pullNfcChannel reconnect from scratch.
     */
    public void releaseNfc() {
        String TAG_INFO = " releaseNfc ";
        // Closing NFC session
        if (sessions != null && sessions.size() > 0) {
            for (Session session : sessions.values()) {
                try {
                    session.closeChannels();
                    LogUtil.log(TAG, TAG_INFO + " session closeChannels execute successfully");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                session.close();
                LogUtil.log(TAG, TAG_INFO + " session self close execute successfully");
            }
            sessions.clear();
        }
        sessions = null;

        // Turn off the SE service
        if (seService != null) {
            try {
                seService.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.log(TAG, " releaseNfc success.");
            seService = null;
        }
        NfcObjectContainer.getInstance().removeAll();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be set before the first pullNfcChannel, because getSeService passes this context to the
     * SEService constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
