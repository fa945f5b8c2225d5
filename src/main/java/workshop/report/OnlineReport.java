/*
 * Keeps one shared connection to an inspection server, tracks whether it is reachable, and tells
 * registered listeners when that changes. A background thread started by start() polls the
 * connection and fires an event on each change. While connected, it uploads the inspections queued
 * in the offline store and posts at most one kipas entry per pass. Callers use checkSealNo,
 * requestOwner and saveInspection while online, and saveInspectionOffline while offline to queue a
 * save keyed by VIN. The online flag, the workshop ID field and the counts are shared between the
 * callers' threads and the polling thread. A single static status-bar label shows the offline
 * counter and the kipas count.
 */
package workshop.report;

import app.config.Configuration;
import app.config.ConfigType;
import app.core.DriveManager;
import app.data.Calibration;
import app.data.OwnerDetails;
import app.data.VehicleData;
import app.dialog.OptionDialogs;
import app.http.HttpClient;

import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.status.LabelStatusBarItem;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class OnlineReport implements Runnable {
    /**
     * Shared translation source for the dialog text and status label strings; it is static because
     * updateStatusLabel is static.
     */
    private static Translation resources = Translations.getTranslation();

    /**
     * Action command carried by status events when the server becomes reachable; OFFLINE_CMD is
     * carried when it is lost.
     */
    public static final String ONLINE_CMD = "STR_CMD_ONLINE_SERVER_ONLINE";
    public static final String OFFLINE_CMD = "STR_CMD_ONLINE_SERVER_OFFLINE";

    /**
     * Outcomes of seal checks and saves. run() treats ALL_OK and NEW_WORKSHOP_ID from saveOnline
     * as success, and treats ERROR_SEALNO_WRONG from checkSealNo as final, so the queued entry is
     * dropped.
     */
    public enum OnlineResult {
        ALL_OK, 
        IS_UPDATE, 
        NEW_WORKSHOP_ID, 
        ERROR_SAVEING_ONLINE_INSPECTION,
        ERROR_SERVER_OFFLINE, 
        ERROR_OFFLINE_INSPECTIONS_EXPIRED, 
        ERROR_SEALNO_WRONG, 
        ERROR_WORKSHOPID_WRONG;

        /**
         * Returns a separate array of every constant in declaration order, so a caller can change
         * it without affecting later calls.
         */
        public static OnlineResult[] copyValues()
        {
            return values().clone();
        }
    }

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static OnlineReport instance = null;
    /**
     * Single status-bar item shared across the application, rewritten by updateStatusLabel with
     * the offline and kipas counts.
     */
    private static LabelStatusBarItem statusLabel = new LabelStatusBarItem();

    private HttpClient connection;
    /**
     * Owner and vehicle from the last successful requestOwner; null until then, and left unchanged
     * when a later lookup fails.
     */
    private OwnerDetails customer = null;
    private VehicleData vehicle = null;
    /**
     * Set and cleared by run() when reachability changes, and also cleared by requests that fail
     * to connect or get no response; most request methods check this flag instead of connecting
     * themselves.
     */
    private boolean online = false;
    /**
     * Stays null until startThread, which uses it to make sure only one polling thread is started.
     */
    private Thread thread = null;
    /**
     * Inspections saved while offline, one per VIN; run() uploads and removes them once connected.
     */
    private OfflineReportDao offlineStore;
    /**
     * Second queue whose entries are posted exactly as read, one per polling pass.
     */
    private OfflineReportStore kipasStore;
    /**
     * Counter raised by each new offline save and lowered by each successful new online save; its
     * count is what the status label shows.
     */
    private OfflineInspections offlineInspections;
    /**
     * Raw list of OnlineListener; both additions and the snapshot taken by fireEvent lock on this
     * list.
     */
    private ArrayList listeners;
    private DriveManager config;
    private String serverUrl;
    /**
     * Last workshop ID read from config, refreshed before each request; saveOnline compares the ID
     * in a save response against it.
     */
    private String workshopId;
    /**
     * Both counts are written by the polling thread and read by updateStatusLabel, so they are
     * accessed only through the synchronized getters and setters.
     */
    private int kipasCount = 0;
    private int pendingOfflineCount = 0;

    /**
     * Reads the server URL and workshop ID once, then creates the stores and the HTTP client. It
     * does not connect; run() and requestBrowserLink do that.
     */
    private OnlineReport()
    {
        config = DriveManager.getInstance();
        Configuration configIF = config.getConfig(ConfigType.ONLINE);
        serverUrl = configIF.getString("dordalia.online.serverurl");
        // A missing key and an empty value both end up as the same default string, the same
        // fallback every request method applies.
        workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");

        if (workshopId.isEmpty())
            workshopId = "########";

        System.out.println("Workshop ID: " + workshopId + "\n");

        offlineStore = new OfflineReportDao();
        kipasStore = new OfflineReportStore();
        connection = new HttpClient(serverUrl);
        offlineInspections = new OfflineInspections();
        listeners = new ArrayList();
    }

    /**
     * Starts the polling thread at most once; a second call finds thread set and does nothing.
     */
    private void startThread()
    {
        if (thread == null)
        {
            thread = new Thread(this);
            thread.setName("DordaLia - OnlineReport");
            thread.start();
        }
    }

    /**
     * Creates the singleton if needed and starts its polling thread.
     */
    public static void start()
    {
        getInstance().startThread();
    }

    /**
     * Creates the instance on first use. updateStatusLabel also calls this, so asking for the
     * status label can construct the instance and its stores.
     */
    public static OnlineReport getInstance()
    {
        if (instance == null)
            instance = new OnlineReport();

        return instance;
    }

    /**
     * Reflects the last poll or failed request, not a fresh connection attempt.
     */
    public boolean isOnline()
    {
        return online;
    }
    
    /**
     * Connects on demand instead of relying on the online flag, then asks the server for a link
     * for the card. The ServiceException code is -1 when connecting throws, -2 when posting
     * throws, -3 on a null response, and the server's error code when the reply does not parse.
     * The first three cases also mark the report offline and notify listeners. Returns null
     * without changing state when connect() returns false.
     */
    public String requestBrowserLink(String cardid) throws ServiceException 
    {
        String browserLink = null;
        boolean isConnected = false;

        try
        {
            isConnected = connection.connect();
        }
        catch (Exception e1)
        {
            online = false;
            fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
            throw new ServiceException(-1, e1);
        }

        if (isConnected)
        {
            InspectionRequest request = new InspectionRequest(0);
            // The workshop ID is reread from config on each request, so an ID saved by saveOnline
            // takes effect at once.
            workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");

            if (workshopId.isEmpty())
                workshopId = "########";

            String jsonData = request.getLinkRequest(workshopId, cardid);
            String response = null;
            
            try
            {
                response = connection.post(jsonData);
            }
            catch (IOException | URISyntaxException exception)
            {
                online = false;
                fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
                throw new ServiceException(-2, exception);
            }
            
            if (response == null)
            {
                online = false;
                fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
                throw new ServiceException(-3, "Server response is null!");
            }
            
            // A reply that does not parse still means the server answered, so the state stays
            // online and only the exception reports it.
            if (!request.parseResponse(response))
            {    
                String msg = new String("Get browser link failed:\n"
                    + "  Server error code: " + request.getErrorCode() + "\n"
                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                    + "  Workshop ID: " + workshopId + "\n" 
                    + "  Cardid: " + cardid + "\n");
                System.out.println(msg);
                throw new ServiceException(request.getErrorCode(), msg);
            }

            browserLink = request.getUrl();
            System.out.println("Get browser: " + browserLink  + "\n"
                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                    + "  Workshop ID: " + workshopId + "\n" 
                    + "  Cardid: " + cardid + "\n");
        }

        return browserLink;
    }

    /**
     * Returns ERROR_SERVER_OFFLINE without a request while offline, and ERROR_SEALNO_WRONG without
     * a request when sealno is null or empty. Otherwise the reply decides: verified without update
     * gives ALL_OK, verified with update gives IS_UPDATE, and anything else gives
     * ERROR_SEALNO_WRONG. The exception is an unparsed reply with error code 9, which gives
     * ERROR_WORKSHOPID_WRONG.
     */
    public OnlineResult checkSealNo(String cardid, String sealno, String vin)
    {
        OnlineResult result = OnlineResult.ALL_OK;

        if (online)
        {
            if ((sealno != null) && (!sealno.equals("")))
            {
                InspectionRequest request = new InspectionRequest(1);
                workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");

                if (workshopId.isEmpty())
                    workshopId = "########";

                String jsonData = request.getSealCheckRequest(workshopId, cardid, sealno, vin);
                String response = null;
                
                try
                {
                    // A post that throws is only printed; response stays null and is handled below
                    // as the server being offline.
                    response = connection.post(jsonData);
                }
                catch (IOException | URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
                
                if (response != null)
                {
                    if (request.parseResponse(response))
                    {
                        if (request.isVerified() && !request.isUpdateAvailable()) {
                            result = OnlineResult.ALL_OK;
                            System.out.println("Seal number ok" + "\n"
                                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                                    + "  Workshop ID: " + workshopId + "\n" 
                                    + "  Cardid: " + cardid + "\n"
                                    + "  Sealno: " + sealno + "\n"
                                    + "  vin: " + vin + "\n"); 
                        }
                        else if (request.isVerified() && request.isUpdateAvailable()) {
                            result = OnlineResult.IS_UPDATE;
                            System.out.println("Seal number ok. Is Inspection update: Server error code = " + request.getErrorCode() + "\n"
                                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                                    + "  Workshop ID: " + workshopId + "\n" 
                                    + "  Cardid: " + cardid + "\n"
                                    + "  Sealno: " + sealno + "\n"
                                    + "  vin: " + vin + "\n"); 
                        }
                        else {
                            result = OnlineResult.ERROR_SEALNO_WRONG;
                            System.out.println("Seal not ok 1:\n"
                                    + "  Server error code: " + request.getErrorCode() + "\n"  
                                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                                    + "  Workshop ID: " + workshopId + "\n" 
                                    + "  Cardid: " + cardid + "\n"
                                    + "  Sealno: " + sealno + "\n"
                                    + "  vin: " + vin + "\n"); 
                        }
                        
                    }
                    else {  
                        // Error code 9 is the one code singled out; run() keeps the queued entry
                        // for this result instead of dropping it.
                        if (request.getErrorCode() == 9)    {
                            result = OnlineResult.ERROR_WORKSHOPID_WRONG;
                            System.out.println("Seal not ok 2:\n"
                                    + "  Server error code: " + request.getErrorCode() + "\n"  
                                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                                    + "  Workshop ID: " + workshopId + "\n" 
                                    + "  Cardid: " + cardid + "\n"
                                    + "  Sealno: " + sealno + "\n"
                                    + "  vin: " + vin + "\n");
                        }
                        else {
                            result = OnlineResult.ERROR_SEALNO_WRONG;
                            System.out.println("Seal not ok 3:\n"
                                    + "  Server error code: " + request.getErrorCode() + "\n"  
                                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                                    + "  Workshop ID: " + workshopId + "\n" 
                                    + "  Cardid: " + cardid + "\n"
                                    + "  Sealno: " + sealno + "\n"
                                    + "  vin: " + vin + "\n");
                        }
                    }
                }
                else
                {
                    // Getting no response at all is the only case here that switches the state to
                    // offline and fires OFFLINE_CMD.
                    result = OnlineResult.ERROR_SERVER_OFFLINE;
                    System.out.println("Seal not ok 4:\n"
                            + "  Server error code: " + request.getErrorCode() + "\n"
                            + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                            + "  Workshop ID: " + workshopId + "\n" 
                            + "  Cardid: " + cardid + "\n"
                            + "  Sealno: " + sealno + "\n"
                            + "  vin: " + vin + "\n");
                    online = false; 
                    fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
                }
            }
            else {
                result = OnlineResult.ERROR_SEALNO_WRONG;
                System.out.println("Seal not ok 5:\n"
                        + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                        + "  Workshop ID: " + workshopId + "\n" 
                        + "  Cardid: " + cardid + "\n"
                        + "  Sealno: " + sealno + "\n"
                        + "  vin: " + vin + "\n"); 
            }
                
        }
        else {
            result = OnlineResult.ERROR_SERVER_OFFLINE;
        }

        return result;
    }

    /**
     * Looks up the owner for a card and VIN. On success it stores the customer and vehicle for
     * getCustomer and getVehicle and returns true. Returns false while offline, when the reply
     * does not parse, or when there is no response; only the last of these marks the report
     * offline.
     */
    public boolean requestOwner(String cardid, String vin)
    {
        if (online)
        {
            InspectionRequest request = new InspectionRequest(2);
            workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");

            if (workshopId.isEmpty())
                workshopId = "########";

            String jsonData = request.getOwnerRequest(workshopId, cardid, vin);
            String response = null;

            try
            {
                response = connection.post(jsonData);
            }
            catch (IOException | URISyntaxException e1)
            {
                e1.printStackTrace();
            }

            if (response != null)
            {
                if (request.parseResponse(response))
                {
                    // Both fields are replaced together, so getCustomer and getVehicle describe
                    // the same lookup.
                    customer = request.getCustomer();
                    vehicle = request.getVehicle();
                    System.out.println("Owner ok" + "\n"
                            + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                            + "  Workshop ID: " + workshopId + "\n" 
                            + "  Cardid: " + cardid + "\n"
                            + "  vin: " + vin + "\n"); 
                    return true;
                }
                else
                    System.out.println("Request owner failed 1:\n"
                    + "  Server error code: " + request.getErrorCode() + "\n"
                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                    + "  Workshop ID: " + workshopId + "\n" 
                    + "  Cardid: " + cardid + "\n"
                    + "  vin: " + vin + "\n");
            }
            else
            {
                System.out.println("Request owner failed 2:\n"
                + "  Server error code: " + request.getErrorCode() + "\n"
                + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                + "  Workshop ID: " + workshopId + "\n" 
                + "  Cardid: " + cardid + "\n"
                + "  vin: " + vin + "\n");
                online = false; 
                fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
            }

        }

        return false;
    }

    public OwnerDetails getCustomer()
    {
        return customer;
    }

    public VehicleData getVehicle()
    {
        return vehicle;
    }

    /**
     * Reports the offlineInspections counter, not the number of entries waiting in the offline
     * store, which run() tracks in pendingOfflineCount.
     */
    public int getOfflineCount()
    {
        return offlineInspections.count();
    }

    /**
     * Builds the save request even when offline but posts it only while online. Offline, it
     * returns ERROR_SERVER_OFFLINE and stores nothing, leaving the caller to use
     * saveInspectionOffline. isUpdate tells saveOnline not to lower the offline counter.
     */
    public OnlineResult saveInspection(Calibration calibration, boolean isUpdate)
    {
        OnlineResult result = OnlineResult.ALL_OK;
        InspectionRequest parser = new InspectionRequest(3);
        workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");
        
        if (workshopId.isEmpty())
            workshopId = "########";

        String jsonData = parser.getSaveRequest(workshopId, calibration);

        if (online)
            result = instance.saveOnline(parser, jsonData, isUpdate);
        else
            result = OnlineResult.ERROR_SERVER_OFFLINE;
        
        // The offline branch skips saveOnline, so the label is refreshed here as well.
        updateStatusLabel();
        return result;
    }

    /**
     * Queues an inspection while offline; when the report is online it returns
     * ERROR_SERVER_OFFLINE and stores nothing. The result only reflects
     * offlineInspections.isValid(): if that is false the result is
     * ERROR_OFFLINE_INSPECTIONS_EXPIRED, yet the inspection is still stored.
     */
    public OnlineResult saveInspectionOffline(Calibration calibration, boolean isUpdate)
    {
        OnlineResult result = OnlineResult.ALL_OK;
        InspectionRequest parser = new InspectionRequest(3);
        workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");

        if (workshopId.isEmpty())
            workshopId = "########";

        String jsonData = parser.getSaveRequest(workshopId, calibration);
        if (!online)
        {
            if (offlineInspections.isValid())
                result = OnlineResult.ALL_OK;
            else
                result = OnlineResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED;
            
            // Stores one entry per VIN: a new inspection followed by an offline update of the same
            // vehicle leaves one stored entry, holding the later request body, and raises the
            // counter once.
            if (offlineStore.hasInspection(calibration.getEnvironmentSection().getVin()) == false)
                offlineStore.insertInspection(calibration.getEnvironmentSection().getVin(), jsonData);
            else
                offlineStore.updateInspection(calibration.getEnvironmentSection().getVin(), jsonData);
            
            if (isUpdate == false) // only if its a new inspection, its a update then its not added to the offline inspections count
                offlineInspections.add(); 
        }
        else
            result = OnlineResult.ERROR_SERVER_OFFLINE;
        
        updateStatusLabel();
        return result;
    }

    /**
     * Ignores null and registers a listener only if no equal one is already present. It then
     * always calls the listener once with the current status, even if it was already registered,
     * so a newly added component starts in the right state.
     */
    public void addListener(OnlineListener listener)
    {
        if (listener != null)
        {
            boolean listenerNew = true;
            
            for (int i = 0; i < listeners.size(); i++)
                if (((OnlineListener)listeners.get(i)).equals(listener))
                    listenerNew = false;
            
            if (listenerNew)
            {
                synchronized (listeners)
                {
                    listeners.add(listener);
                }
            }
            
            if (online == false)
                listener.onStatusChanged(new ActionEvent(this, 1, OFFLINE_CMD));
            else
                listener.onStatusChanged(new ActionEvent(this, 1, ONLINE_CMD));
        }
    }

    /**
     * Polling loop that never returns. Each pass tries to connect and fires an event only when
     * reachability changes. While connected it drains the offline store and then posts at most one
     * kipas entry. A new pass starts after 500 ms when connected and 1000 ms when not; an
     * interrupt is printed and the loop goes on.
     */
    @Override
    public void run()
    {
        // One request object, built with 3 as the save methods do, is reused to parse every stored
        // inspection and every reply in the loop.
        InspectionRequest parser = new InspectionRequest(3);
        Exception connectExeption = null;
        
        while (true)
        {
            try
            {
                boolean isConnected = false;
                
                try
                {
                    isConnected = connection.connect();
                    // A successful connect clears the remembered exception, so the next failure is
                    // printed again.
                    connectExeption = null;
                }
                catch (Exception e1)
                {
                    // Repeated failures with the same text are printed only once, so an
                    // unreachable server does not print a stack trace every second.
                    if ((connectExeption == null) || (e1.toString().equals(connectExeption.toString()) == false))
                    {
                        connectExeption = e1;
                        e1.printStackTrace();
                    }
                }
                
                if (isConnected)
                {
                    // Fires ONLINE_CMD only on the change from offline to online, not on every
                    // pass.
                    if (online == false)
                    {
                        online = true;
                        fireEvent(new ActionEvent(this, 1, ONLINE_CMD));
                    }
                    
                    try
                    {
                        // Entries are read, checked and uploaded one at a time; the count is
                        // reread from the store after each removal, so the loop ends when the
                        // store is empty or an upload is not handled.
                        setPendingOfflineCount(offlineStore.countInspections());
                        
                        while (getPendingOfflineCount() > 0)
                        {
                            System.out.println("Saving offline inspection\n");

                            String data = offlineStore.getNetInspection();
                            Calibration calibration = parser.parseInspection(data);
                            String cardid = calibration.getMeasurementSection().getCardNumber();
                            String sealNo = calibration.getLimitSection().getSealNo(); 
                            String vin = calibration.getEnvironmentSection().getVin();
                            // Unlike the request methods, this reads the workshop ID with an empty
                            // default, so a missing ID makes the entry be discarded instead of
                            // sent with the default string.
                            String workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "");

                            // Analog cards and a missing workshop ID are removed without uploading
                            if ((!cardid.equalsIgnoreCase("ANALOG")) && (!workshopId.isEmpty()))
                            {
                                OnlineResult onlineResult = instance.checkSealNo(cardid, sealNo, vin);
                                // Worked cases: an empty seal number makes checkSealNo return
                                // ERROR_SEALNO_WRONG, so the entry is removed without being sent.
                                // ERROR_WORKSHOPID_WRONG or ERROR_SERVER_OFFLINE leave handled
                                // false, so the loop stops and the entry waits for a later pass.
                                boolean handled = (onlineResult == OnlineResult.ERROR_SEALNO_WRONG);
                                if (onlineResult == OnlineResult.ALL_OK)
                                {
                                    // A successful save here, with isUpdate false, also lowers the
                                    // offline counter through removeOldest; the IS_UPDATE branch
                                    // passes true and leaves the counter as it is.
                                    OnlineResult saveResult = instance.saveOnline(parser, data, false);
                                    handled = (saveResult == OnlineResult.ALL_OK) || (saveResult == OnlineResult.NEW_WORKSHOP_ID);
                                }    
                                else if (onlineResult == OnlineResult.IS_UPDATE)
                                {
                                    OnlineResult saveResult = instance.saveOnline(parser, data, true);
                                    handled = (saveResult == OnlineResult.ALL_OK) || (saveResult == OnlineResult.NEW_WORKSHOP_ID);
                                }
                                // The stored entry is removed only when it was saved online or its
                                // seal number was rejected; otherwise it is kept and the rest is
                                // left for the next pass.
                                if (!handled)
                                    break;
                                // Entries are removed by VIN, matching how saveInspectionOffline
                                // keys them.
                                offlineStore.removeInspection(calibration.getEnvironmentSection().getVin());
                                setPendingOfflineCount(offlineStore.countInspections());
                            }
                            else
                            {
                                offlineStore.removeInspection(calibration.getEnvironmentSection().getVin());
                                setPendingOfflineCount(offlineStore.countInspections());
                            }
                            // Waits 500 ms after each entry, so draining five entries takes at
                            // least two and a half seconds.
                            Thread.sleep(500);
                        }
                        
                        // Only one kipas entry is handled per pass; the rest wait for later
                        // passes, 500 ms apart while connected.
                        setKipasCount(kipasStore.count());
                        
                        if (getKipasCount() > 0)
                        {
                            System.out.println("Saving kipas data inspection\n");

                            String workshopId = config.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "");
                            String data = kipasStore.read();

                            if (workshopId.isEmpty())
                            {
                                kipasStore.remove(data);
                            }
                            else
                            {
                                // Kipas entries are posted exactly as stored, without building a
                                // request from them.
                                String response = connection.post(data);

                                // The entry is removed when the server saved it or when the reply
                                // does not parse. It is kept only when a parsed reply reports it
                                // unsaved, and it is then sent again on the next pass.
                                if (parser.parseResponse(response))
                                {
                                    if (parser.isSaved())
                                        kipasStore.remove(data);
                                }
                                else
                                {
                                    kipasStore.remove(data);
                                }
                            }
                        }
                        
                        setKipasCount(kipasStore.count());
                        updateStatusLabel();
                    }
                    catch (Exception e1)
                    {
                        // Any failure while draining, including a post that throws, is printed;
                        // the pass ends and the report stays marked online.
                        e1.printStackTrace();
                    }
                    
                    // The connected path skips the bookkeeping below and polls again after 500 ms.
                    Thread.sleep(500);
                    continue;
                }
                else if (online)
                {
                    online = false;
                    fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
                }
                
                // While offline, the store counts are still reread and the label redrawn about
                // once a second.
                setPendingOfflineCount(offlineStore.countInspections());
                setKipasCount(kipasStore.count());
                updateStatusLabel();
                Thread.sleep(1000);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the label before returning it, so a caller that adds it to a status bar sees
     * current counts; this call may also create the singleton.
     */
    public static LabelStatusBarItem getStatusLabel()
    {
        updateStatusLabel();
        
        return statusLabel;
    }

    /**
     * Posts a prepared save request and maps the reply to a result. It is synchronized, so the
     * polling thread and a caller's save never run it at the same time on this instance. Only a
     * missing response changes state: it marks the report offline, fires OFFLINE_CMD and returns
     * ERROR_SERVER_OFFLINE, which is also the starting value.
     */
    private synchronized OnlineResult saveOnline(InspectionRequest parser, String jsonData, boolean isUpdate)
    {
        OnlineResult result = OnlineResult.ERROR_SERVER_OFFLINE;
        String response = null;
        
        try
        {
            response = connection.post(jsonData);
        }
        catch (IOException | URISyntaxException e1)
        {
            e1.printStackTrace();
        }
        
        if (response != null)
        {
            if (parser.parseResponse(response))
            {
                if (parser.isSaved()) 
                {
                    // Each successful new save frees one slot in the offline counter; updates
                    // leave it, just as saveInspectionOffline counts only new inspections.
                    if (isUpdate == false)
                        offlineInspections.removeOldest();

                    // Inspection saved: see if the server sent a new WorkshopID
                    String tempWorkshopid = parser.getWorkshopId();
                    // A workshop ID in the response that differs from the current one is persisted
                    // to the DORDALIA config and shown to the user, and NEW_WORKSHOP_ID is
                    // returned.
                    if ((tempWorkshopid != null) && (!tempWorkshopid.equals(workshopId))) {
                        if (tempWorkshopid != null)
                            workshopId = tempWorkshopid;
                        
                        // The ID is written and saved at once, so the next request, which rereads
                        // config, already sends it.
                        config.getConfig(ConfigType.DORDALIA).setString("workshop.id", workshopId);
                        config.getConfig(ConfigType.DORDALIA).save();
                        
                        // The message is HTML built from five translated lines, with the new ID
                        // shown in red bold.
                        OptionDialogs.showMessageDialog(null, 
                                new StringBuilder().append("<html><P>")
                                .append(resources.getString("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG1"))
                                .append("</P>")
                                .append("<P>")
                                .append(resources.getString("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG2"))
                                .append("</P>")
                                .append("<P>")
                                .append(resources.getString("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG3"))
                                .append("</P>")
                                .append("<P>")
                                .append(resources.getString("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG4"))
                                .append("</P>")
                                .append("<P><br><center><font size=+1>")
                                .append(resources.getString("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG5"))
                                .append(" = ")
                                .append("<font color=red><b>").append(workshopId).append("</b></P></html>").toString(),
                                resources.getString("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                        System.out.println("Inspection saved online: New WorkshopID received:" + "\n"
                                + "  Timestamp: "
                                + new java.util.Date(System.currentTimeMillis()).toString() + "\n" 
                                + "  Workshop ID: " + workshopId + "\n"); 
                        result = OnlineResult.NEW_WORKSHOP_ID;
                    }
                    else
                    {
                        System.out.println("Inspection saved online" + "\n"
                                + "  Timestamp: "
                                + new java.util.Date(System.currentTimeMillis()).toString() + "\n" 
                                + "  Workshop ID: " + workshopId + "\n"); 
                        result = OnlineResult.ALL_OK;
                    }
                }
                else
                {
                    System.out.println("Error while saving inspection online 1:\n"
                    + "  Server error code: " + parser.getErrorCode() + "\n"  
                    + "  Timestamp: "
                    + new java.util.Date(System.currentTimeMillis()).toString() + "\n" 
                    + "  Workshop ID: " + workshopId + "\n"); 
                    result = OnlineResult.ERROR_SAVEING_ONLINE_INSPECTION;
                }    
            }
            else
            {
                // As in checkSealNo, error code 9 on an unparsed reply becomes
                // ERROR_WORKSHOPID_WRONG; other codes become ERROR_SAVEING_ONLINE_INSPECTION.
                if (parser.getErrorCode() == 9) {
                    System.out.println("WorkshopID wrong:" + "\n"
                        + "  Server error code: " + parser.getErrorCode() + "\n"  
                        + "  Timestamp: "
                    + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                    + "  Workshop ID: " + workshopId + "\n");
                    result = OnlineResult.ERROR_WORKSHOPID_WRONG;
                }
                  
                else {
                    System.out.println("Error while saving inspection online 2:\n"
                        + "  Server error code: " + parser.getErrorCode() + "\n"  
                        + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                        + "  Workshop ID: " + workshopId + "\n");
                    result = OnlineResult.ERROR_SAVEING_ONLINE_INSPECTION;
                }
            }
        }
        else
        {
            System.out.println("Error while saving inspection online 3:\n"
                + "  Server error code: " + parser.getErrorCode() + "\n"  
                    + "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n"
                    + "  Workshop ID: " + workshopId + "\n");
            online = false; 
            result = OnlineResult.ERROR_SERVER_OFFLINE;
            fireEvent(new ActionEvent(this, 1, OFFLINE_CMD));
        }
        
        // Refreshes the label because removeOldest may have changed the offline count.
        updateStatusLabel();

        return result;

    }

    /**
     * Static so that getStatusLabel can call it; it reads both counts through the singleton and
     * rewrites the shared label and its tooltip. The digits in the format, as in %2d and %3d, are
     * minimum widths, not argument positions: with an offline count of 3 and a kipas count of 2,
     * the numbers render as " 3", " 10" and "    2". The kipas part is added only when its count
     * is nonzero.
     */
    private static void updateStatusLabel()
    {
        OnlineReport onlineReport = OnlineReport.getInstance();
        int offlineCount = onlineReport.getOfflineCount();
        int kipasCount = onlineReport.getKipasCount();

        String label = new String();
        String tooltip = new String();
        if (kipasCount != 0) {
            // The limit shown after the slash is the fixed 10, not a value read from config.
            label = String.format("%1s %2d /%3d  |  %4s %5d", resources.getString("WORKSHOP.OFFLINEREPORTS"), offlineCount, 10, resources.getString("WORKSHOP.KIPASIMPORT"), kipasCount);
            tooltip = String.format("<HTML>%1s %2d/%3d<br>%4s %5d</HTML>", resources.getString("WORKSHOP.OFFLINEREPORTS"), offlineCount, 10, resources.getString("WORKSHOP.KIPASIMPORT"), kipasCount);
        }
        else {
            label = String.format("%1s %2d /%3d", resources.getString("WORKSHOP.OFFLINEREPORTS"), offlineCount, 10);
            tooltip = String.format("<HTML>%1s %2d/%3d</HTML>", resources.getString("WORKSHOP.OFFLINEREPORTS"), offlineCount, 10);           
        }

        statusLabel.setText(label);
        statusLabel.setToolTipText(tooltip);
    }

    /**
     * These synchronized accessors make the polling thread's writes visible to the threads that
     * read the counts.
     */
    private synchronized int getPendingOfflineCount()
    {
        return pendingOfflineCount;
    }

    private synchronized void setPendingOfflineCount(int number)
    {
        pendingOfflineCount = number;
    }

    private synchronized int getKipasCount()
    {
        return kipasCount;
    }

    private synchronized void setKipasCount(int number)
    {
        kipasCount = number;
    }

    /**
     * Copies the listeners under the lock and calls them outside it, so a listener can call
     * addListener from its callback without changing the array being walked. Listeners run on the
     * firing thread: the polling thread for changes seen in run(), and the caller's thread for
     * failed requests.
     */
    private void fireEvent(ActionEvent event)
    {
        OnlineListener[] listeners = new OnlineListener[0];

        synchronized (this.listeners)
        {
            listeners = (OnlineListener[]) this.listeners.toArray(listeners);
        }

        for (OnlineListener listener : listeners)
        {
            listener.onStatusChanged(event);
        }
    }
}
