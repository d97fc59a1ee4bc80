/*
 * Connects to one accessory at a time and exchanges numbered data frames with it, reporting events
 * to an application delegate. start() runs the accessory listener on its own thread, and that
 * thread calls onConnect() once an accessory connects. onConnect() starts a receiver thread, which
 * reads frames, checks their sequence numbers and sends ACKs, and a send thread, which sends one
 * queued message at a time and retries it until the matching ACK arrives. Callbacks to the
 * delegate are queued to a single worker thread. Any of these threads can call
 * requestDisconnect(), which clears the shared accessory and, while _bStart is still set, starts
 * listening again.
 */
package com.renvetro.jkpp;

import com.renvetro.tools.AppLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * アクセサリとのトランスポートを管理します。
 * コンストラクタで渡されたIAccessoryListenerの実装で
 * アクセサリ接続を待ち受け、接続されたアクセサリと統合された
 * フレーム送受信のI/Fを提供します。
 */
public class JKPPComm {
    /**
     * バージョンです。メジャー.マイナー.リビジョン
     */
    private static final String C_VERSION = "1.0.0";
    
    /**
     * Alias for the enclosing instance, so the anonymous Runnables inside inner classes can pass
     * it to delegate callbacks and call requestDisconnect() on it.
     */
    private final JKPPComm _outer = this;

    /**
     * Set by start() and cleared by stop(); requestDisconnect() reads it to decide whether to
     * listen again after a disconnect.
     */
    private boolean _bStart = false;

    private final ConnectionListener _connectionListener = new ConnectionListener();
    private final AccessoryStreamReceiver _accessoryStreamReceiver = new AccessoryStreamReceiver();
    private final AccessoryStreamSender _accessoryStreamSender = new AccessoryStreamSender();
    private final SendRetryController _sendRetryController = new SendRetryController();

    public static class JKPPEventHandlerException extends Exception{
        private static final long serialVersionUID = 1L;

        public JKPPEventHandlerException(Throwable cause) {
            super(cause);
        }
    }
    /**
     * Holder whose get and set are synchronized, so a delegate set on one thread is seen by the
     * threads that post events.
     */
    private static class SyncVar<T> {
        private T _value = null;
        public SyncVar(){ }
        public SyncVar(T initVal){ _value = initVal; }
        public synchronized void set(T v){
            _value = v;
        }
        public synchronized T get(){
            return _value;
        }
    };
    /**
     * No-op delegate, so callbacks never need a null check; removeDelegate() and setDeleage(null)
     * install it.
     */
    static private final IJKPPCommDelegate EMPTY_DELEGATE = new IJKPPCommDelegate(){
        public void accessoryDidConnect(JKPPComm sender, Map<String, Object> accessoryProps) {
        }
        public void accessoryDidDisconnect(JKPPComm sender, Map<String, Object> accessoryProps) {
        }
        public void didReceiveMessage(JKPPComm sender, byte[] message) {
        }
        public void didFailWithErrorType(JKPPComm sender, TransportErrorType errorType, Exception exception) {
        }
    };

    private final SyncDelegate _delegate = new SyncDelegate(EMPTY_DELEGATE);

    /**
     * Forwards each event to the current delegate on one worker thread, so application handlers
     * run one at a time in the order the events were posted, off the transport threads. The
     * delegate is read when the event is posted, so a later setDeleage() affects only events
     * posted after it.
     */
    private class SyncDelegate implements IJKPPCommDelegate{
        SyncVar<IJKPPCommDelegate> _delegate = new SyncVar<IJKPPCommDelegate>();
        /**
         * One thread and an unbounded queue; with core timeout allowed, the thread ends after 1
         * second idle and a new one is created for the next event.
         */
        private ThreadPoolExecutor _queue = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        public SyncDelegate(IJKPPCommDelegate initDelegate) {
        	_delegate.set(initDelegate);
        	_queue.allowCoreThreadTimeOut(true); //待機中のスレッドを残さない。
        }
        public void set(IJKPPCommDelegate delegate){
            _delegate.set(delegate);
        }
        public void accessoryDidConnect(final JKPPComm sender,
                final Map<String, Object> accessoryProps) {
            final IJKPPCommDelegate delegate = _delegate.get();
            _queue.execute( new Runnable(){
                public void run() {
                    try{
                        delegate.accessoryDidConnect(sender, accessoryProps);
                    }
                    catch (Exception e) {
                        // An exception from the application's handler is wrapped and reported as
                        // Unknown on the same queue, so it runs after any events already waiting
                        // there.
                        didFailWithErrorType(
                                _outer,
                                TransportErrorType.Unknown,
                                new JKPPEventHandlerException(e));
                    }
                }
            });
        }

        public void accessoryDidDisconnect(final JKPPComm sender,
                final Map<String, Object> accessoryProps) {

            final IJKPPCommDelegate delegate = _delegate.get();
            _queue.execute(new Runnable(){
                public void run() {
                    try{
                        delegate.accessoryDidDisconnect(sender, accessoryProps);
                    }
                    catch (Exception e) {
                        didFailWithErrorType(
                                _outer,
                                TransportErrorType.Unknown,
                                new JKPPEventHandlerException(e));
                    }
                }
            });
        }

        public void didReceiveMessage(final JKPPComm sender, final byte[] message) {
            final IJKPPCommDelegate delegate = _delegate.get();
            _queue.execute(new Runnable(){
                public void run() {
                    try{
                        delegate.didReceiveMessage(sender, message);
                    }
                    catch (Exception e) {
                        didFailWithErrorType(
                                _outer,
                                TransportErrorType.Unknown,
                                new JKPPEventHandlerException(e));
                    }
                }
            });
        }

        public void didFailWithErrorType(final JKPPComm sender, final TransportErrorType errorType, final Exception exception) {
            final IJKPPCommDelegate delegate = _delegate.get();
            _queue.execute(new Runnable(){
                public void run() {
                    try{
                        delegate.didFailWithErrorType(sender, errorType, exception);
                    }
                    catch (Exception e) {
                        // Stops a loop: if the failure handler throws while it is handling a
                        // wrapped handler error, the error is only logged. Otherwise it is wrapped
                        // and posted once more, and if that call also throws, it is logged.
                        if( exception instanceof JKPPEventHandlerException){
                            AppLog.e(_tag, "FATAL! didFailWithErrorType Application Handler Error.", e);
                        }
                        else {
                            didFailWithErrorType(
                                    _outer,
                                    TransportErrorType.Unknown,
                                    new JKPPEventHandlerException(e));
                        }
                    }
                }
            });
        }
    };

    private IAccessory _accessory = null;
    /**
     * Command codes whose DATA frames may repeat the previous sequence number and still be
     * delivered; the receiver thread reads this list.
     */
    private List<Integer> _ignoreSeqCheckCmds = new ArrayList<Integer>();
    private String _name = "";
    private String _tag = "JKPPComm";

    /**
     * コンストラクタ
     * @param accessoryConnectionListener
     */
    public JKPPComm(IAccessoryListener accessoryConnectionListener) {
        // Only stored here; ConnectionListener.start() throws NullPointerException later if the
        // listener is null.
        _connectionListener.setAccesoryListener(accessoryConnectionListener);
    }

    private void __trace(String message){
        AppLog.d(_tag, message);
    }
    private void __trace(String message,Exception exc){
        AppLog.d(_tag, message,exc);
    }

    /**
     * JKPPCommの名前を設定します。
     * 設定された名前はスレッド名へ反映されます。
     * @param name
     */
    public void setName(String name){
        _name = name;
        // The tag is rebuilt from the base each time, so repeated calls do not stack suffixes:
        // name "A" gives "JKPPComm(A)", and null or "" gives "JKPPComm". Thread names read
        // getName() when each thread is created.
        _tag = "JKPPComm";
        if( name!=null && name.length()>0)
            _tag += String.format("(%s)", _name);
    }

    /**
     * JKPPCommの名前を取得します。
     * @return
     */
    public String getName(){
        return _name;
    }

    /**
     * アクセサリの接続待ちを開始します。
     * アクセサリと接続完了後はIJKPPCommDelegate.accessoryDidConnect()がコールされます。
     */
    public synchronized void start(){
        __trace("start()");
        // Calling start() again while started does nothing; stop() must come first.
        if( _bStart ) return;

        _bStart = true;

        // If already connected, listening is not started here; requestDisconnect() starts it after
        // the disconnect, because _bStart is now true.
        if (isConnected()) return;
        
        if( _connectionListener != null)
            if( _connectionListener.isAlive() ) return;

        _accessory = null;
        _connectionListener.start();
    }

    /**
     * アクセサリの接続待ちを停止します。 接続済みの場合は、切断します。
     */
    public synchronized void stop(){
        __trace("stop()");
        if(!_bStart) return;
        _bStart = false;
        
        // _accessory is cleared before the streams are closed. So when the receiver thread's read
        // fails and it calls requestDisconnect(), that call stops the send thread and returns
        // before accessoryDidDisconnect is posted. The receiver blocks on this object's lock until
        // stop() returns.
        _connectionListener.stop();
        
        IAccessory acc = _accessory;
        _accessory=null;

        if( acc != null){
            try{
                acc.getOutputStream().close();
            }
            catch(Exception e){}
            try{
                acc.getInputStream().close();
            }
            catch(Exception e){}
        }
    }

    /**
     * 接続されたアクセサリのプロパティーを取得します。
     *
     * @return アクセサリのプロパティ
     */
    public synchronized Map<String,Object> getAccessoryProperties(){
        // Reads the field into a local once, so the null check and the call use the same
        // accessory.
        IAccessory acc_tmp = _accessory;
        if(acc_tmp==null) return null;
        return acc_tmp.getProperties();
    }

    /**
     * アクセサリとの接続状態を確認します。
     *
     * @return 接続済み
     */
    public synchronized boolean isConnected(){
        return !(_accessory==null);
    }

    /**
     * トランスポートに滞留している送信シーケンス数を取得します。
     */
    public int getCount(){
        // Counts only messages the send thread has not taken yet; the frame being sent or waiting
        // for its ACK is not included.
        return _sendRetryController.getSendRequestCount();        
    }
    public void setDeleage(IJKPPCommDelegate delegate){
        if( delegate != null )
            _delegate.set(delegate);
        else
            removeDelegate();
    }
    public void removeDelegate(){
        _delegate.set(EMPTY_DELEGATE);
    }
    /**
     * True means the message was queued, not delivered. If no ACK arrives after all retries,
     * TypeTx is reported later through didFailWithErrorType. The array is queued by reference and
     * sent as the payload.
     */
    public boolean sendMessage(byte[] message){
        __trace("sendMessage()");
    	if( !isConnected())
    		return false;
        _sendRetryController.enqueueSendRequest(message);
        return true;
    }
    public void cancel(){
        __trace("cancel()");
        // Drops messages not yet taken; a frame already in its retry loop keeps retrying.
        _sendRetryController.clearSendQueue();
    }
    public boolean openSessionForAccessory(){
        __trace("openSessionForAccessory()");
        // Does nothing and always returns true.
        return true;
    }
    public void closeSession(){
        __trace("closeSession()");
    	if( isConnected() == false ) return;
    	// Goes through requestDisconnect(), so the delegate gets accessoryDidDisconnect and, while
    	// started, listening starts again.
    	requestDisconnect();
    }
    /**
     * Sets _accessory first so isConnected() is true, then starts the send thread and both
     * streams, and posts accessoryDidConnect last, so a sendMessage() from that handler finds the
     * transport ready.
     */
    private synchronized void onConnect(IAccessory acc){
        _accessory =acc;
        _sendRetryController.start();
        _accessoryStreamReceiver.setStream(acc.getInputStream());
        _accessoryStreamSender.setStream(acc.getOutputStream());
        _delegate.accessoryDidConnect(this, acc.getProperties());
    }
    /**
     * Called by closeSession(), by the receiver thread on a bad sequence or when its loop ends,
     * and by the send thread when retries run out. Closing the input stream ends the receiver's
     * blocking read; its own call that follows finds _accessory null and returns at the check
     * below. stop() on the send thread waits up to 1 second.
     */
    private synchronized void requestDisconnect(){
        _sendRetryController.stop();
        IAccessory acc_local = _accessory;
        if( acc_local==null) return ;

        _accessory = null;
        try{
            acc_local.getInputStream().close();
        }
        catch(Exception e){}
        try{
            acc_local.getOutputStream().close();
        }
        catch(Exception e){}

        Map<String,Object> prop = acc_local.getProperties();
        _delegate.accessoryDidDisconnect(this, prop);

        if( _bStart ){
            // The new listener thread waits for the old receiver thread to end before it calls
            // onConnect().
            _connectionListener.start(); //切断処理終了後に再起動。
        }
    }
    /**
     * 起動中のスーパーバイザースレッドの状況を通知します。
     * 
     * <p>下位３ビットで表現します。ビットをOFFが停止中、ONが起動中を意味します。
     * <ul>
     * <li>b0:アクセサリ接続待ちスレッド</li>
     * <li>b1:受信スレッド</li>
     * <li>b2:送信スレッド</li>
     * </ul>
     * </p>
     * @return スレッドの状況
     */
    public int threadCondition(){
        // Example: listener and send thread alive, receiver stopped, gives 0b101 = 5.
        int ret = 0;
        if( _connectionListener.isAlive() ) ret |= (1<<0);
        if( _accessoryStreamReceiver.isAlive() ) ret|=(1<<1);
        if( _sendRetryController.isAlive() ) ret|=(1<<2);
        return ret;
    }
    /**
     * 
     * シーケンスチェックからはずすコマンドを設定します。
     * 
     * @param ignoreSeqCheckCmds シーケンス番号の重複がOKなコマンド
     */
    public void setIgnoreSeqCheckCmds(Integer[] ignoreSeqCheckCmds){
    	// Null or empty input gives an empty list, which turns off the repeated-sequence exception
    	// in the receiver.
    	if( ignoreSeqCheckCmds != null && ignoreSeqCheckCmds.length >0 )
    		_ignoreSeqCheckCmds = Arrays.asList(ignoreSeqCheckCmds);
    	else
    		_ignoreSeqCheckCmds = new ArrayList<Integer>();
    }
    /**
     * JKPPCommのバージョンを取得します。メジャー.マイナー.リビジョンです。1.0.0
     * @return
     */
    public String getVersion(){
        return C_VERSION;
    }        
    
    private class AccessoryStreamReceiver{
	    public AccessoryStreamReceiver(){
	    }
	    
        private InputStream _stream = null;
        private Thread _thread = null;
        
        /**
         * 受信ストリームの設定を行います。
         * @param stream
         */
        public void setStream(InputStream stream){
            // Closes the previous stream so the old receiver thread's read fails, then waits for
            // that thread to end, with no time limit, before it starts a thread on the new stream.
            if( _stream != null ){
                try{
                    _stream.close();
                }
                catch (Exception e) {
                }
                if( _thread!=null && _thread.isAlive()) {
                    try {
                        _thread.join();
                        _thread = null;
                    } catch (Exception e) {
                    }
                }
            }
            _stream = stream;
            _thread = new Thread(_threadProc);
            // getName() here resolves to JKPPComm.getName(), as this inner class declares no
            // getName().
            _thread.setName(getClass().getName() + " " + getName());
            _thread.start();
        }

        private Runnable _threadProc = new Runnable(){
		    public void run() {
		        // Sequence numbers are 7 bits and wrap from 127 to 0. Both counters start at 0 for
		        // each new receiver thread.
		        int prv_seq  = 0; //直前に受信したシーケンス番号
		        int seq = 0; //次に受信を期待するシーケンス番号
                __trace(getClass().getName() + " in");
		        FrameReader fReader = new FrameReader(_stream);
		        try{
		            loop:
		            while(true){
		                try{
		                    JKPPFrame frame = fReader.readFrame();
		                    __trace(String.format(" receive frame(%s).", frame.toString()));
		                    int rcv_seq = frame.sequenceNumber;

		                    switch( frame.frameType ){
		                    case JKPPConst.JKPP_FRAME_TYPE_DATA:
		                        // A frame whose payload length differs from its size field is
		                        // reported as TypeFrame and dropped without an ACK, so the peer
		                        // sends it again.
		                        if( frame.payloadData.length != frame.payloadSize ){
		                            __trace(getClass().getName()+String.format(" DATA ERROR bad Payload size (%d->%d).", frame.payloadData.length, frame.payloadSize));
		                            _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeFrame, null);
		                            continue loop;
		                        }
		                        // A repeat of the previous number is delivered again only if its
		                        // first two payload bytes, read big-endian, form a listed command.
		                        // Then the expected number is stepped back by one so the branch
		                        // below accepts it. Example: prv_seq 5, seq 6, repeated frame 5
		                        // with a listed command: seq becomes 5, the frame is delivered,
		                        // and ACK 6 is sent again.
		                        if( _ignoreSeqCheckCmds.size() > 0 && rcv_seq == prv_seq && frame.payloadData != null && frame.payloadData.length> 1){
		                        	int cmd =(frame.payloadData[0] & 0xff) << 8 | (frame.payloadData[1] &0xff);
		                        	if( _ignoreSeqCheckCmds.contains(cmd) ){
		                        		__trace(getClass().getName() + " ignoreSeqCheckCmds");
		                        		seq = (seq - 1) & 0x7f; //1を引く
		                        		rcv_seq = seq;
		                        	}
		                        }
                                // Expected frame: the counter advances and the ACK carries the
                                // next expected number (frame 127 is ACKed with 0). The ACK is
                                // sent before the payload is posted to the delegate.
                                if( rcv_seq == seq){
		                            __trace(getClass().getName() + " rcvSeq == seq");
		                            prv_seq = seq;
		                            seq = (seq + 1) & 0x7f;
		                            sendAck(seq);
		    		                _delegate.didReceiveMessage(_outer, frame.payloadData);    		                
		                        }
		                        else if( rcv_seq == prv_seq ){
		                            __trace(getClass().getName() + " rcvSeq == prvSeq. retry sendAck(seq)");
		                            sendAck(seq);
		                        }
		                        else {
		                            // Any other number is reported as TypeSEQ and disconnects. The
		                            // loop goes on until the closed stream makes readFrame()
		                            // throw.
		                            __trace(getClass().getName() + " DATA ERROR bad SEQ.");
		                            _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeSEQ, null);
		                            requestDisconnect(); 
		                        }
		                        break;
		                    case JKPPConst.JKPP_FRAME_TYPE_ACK:
                                // ACKs go to the send thread, which waits on them in its retry
                                // loop.
                                _sendRetryController.enqueueAck(frame);
		                        break;
		                    default:
	                            __trace(getClass().getName() + " BAD FRAME.");
	                            _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeFrame, null);
	                            break;		                        
		                    }
		                }
		                catch( FrameReadException fre ){
	                        __trace(getClass().getName() + " FrameReadException",fre);
	                        // A frame that cannot be parsed is reported, and reading continues
	                        // with the next frame.
	                        _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeFrame, fre);
		                }
		                catch( EOFException eof ){
	                        __trace(getClass().getName() + " EOFException",eof);
		                    break;
		                }
                        catch (IOException e) { // _stream is closed.
                            __trace(getClass().getName() + " " + e.getClass().getName() + " " + e.getMessage(), e);
                            break;
                        }
	                    catch(Exception e){
                            __trace(getClass().getName()  + " "+ e.getClass().getName() + " " + e.getMessage(), e);
                            // Any other exception is reported as TypeRx and ends the loop.
                            _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeRx, e);
		                    break;
		                }
		            }
		        } finally{
		            try{
		                _stream.close(); //スレッド終了直前なのでExceptionが発生しても後始末にならない。
		            }
		            catch(Exception e){}
		            _outer.requestDisconnect(); //Exception発生時も切断動作を行う。
		        }
		        __trace(getClass().getName() + " out");
            }
    	};
        
        /**
         * The ACK carries only the next expected sequence number, with an empty payload and a
         * single window.
         */
        private void sendAck(int seq){
            JKPPFrame frame = new JKPPFrame();
            frame.frameType = JKPPConst.JKPP_FRAME_TYPE_ACK;
            frame.sequenceNumber = (byte)(seq&0x7f);
            frame.windowCount = 1;
            frame.payloadSize = 0;
            frame.payloadData = JKPPConst.EMPTY_BYTES;
            frame.crc = 0;
            
            _outer._accessoryStreamSender.sendFrame(frame);
            //送信例外はsendFrame()が行う。上位に送る処理はないため。
        }
        public boolean isAlive(){
            Thread thread = _thread;
            if( thread == null ) return false;
            return thread.isAlive();
        }
        public void join() throws InterruptedException{
            Thread thread = _thread;
            if( thread != null ) thread.join();
        }
    }	   
    
    private class AccessoryStreamSender{
        private FrameWriter _frameWriter;
        public AccessoryStreamSender(){
            _frameWriter = new FrameWriter();
        }
        
        /**
         * Closes the previous output stream before writing to the new one.
         */
        public void setStream(OutputStream stream){
            OutputStream tmpS = _frameWriter.getOutputStream();
            if( tmpS!=null){
                try{
                    tmpS.close();
                }
                catch(Exception e){                    
                }
            }
            _frameWriter.setOutputStrem(stream);
        }
        
        /**
         * Write errors are ignored here. A lost DATA frame is covered by the send thread's
         * retries, and a lost ACK by the peer sending the frame again.
         */
        public void sendFrame(JKPPFrame frame){
            try {
                __trace(String.format(" send frame(%s).", frame.toString()));
                _frameWriter.writeFrame(frame);
            } catch (IOException e) {
                //送信エラーは無視する。
            }            
        }
    }
    
	/**
	 * Runs one listening attempt per start(): init() runs on the caller's thread and listen() on a
	 * daemon thread that ends after one connection or a cancel.
	 */
	private class ConnectionListener {
    	private IAccessoryListener _accListener = null;
    	private Thread _thread = null;
        public boolean isAlive(){
            Thread thread = _thread;
            if( thread == null ) return false;
            return thread.isAlive();
        }
		public ConnectionListener(){ }

		public synchronized void setAccesoryListener(IAccessoryListener accListener ){
			_accListener = accListener;
		}		
		public synchronized IAccessoryListener getAccesoryListener(){
			return _accListener;
		}
        public synchronized void start(){
            __trace(getClass().getName() + " start() in");
            IAccessoryListener acc_Listener;
            // While a listener thread is alive, init() is not called again.
            if( isAlive() ) return;

            acc_Listener = _accListener;

            if( acc_Listener == null ) throw new NullPointerException("Accessory Listener is null.");
            try{
                // If init() fails, TypeConnect is reported and no thread starts; start() itself
                // returns normally.
                acc_Listener.init();
            }
            catch(Exception e){
                __trace("_accListener.init() error" + e.getMessage());
                _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeConnect, e);
                return;
            }
            _thread = new Thread(_threadProc);
            _thread.setName(getClass().getName() + " " + getName());
            _thread.setDaemon(true);
            _thread.start();
        }
        private Runnable _threadProc = new Runnable() {
            public void run() {
                __trace(getClass().getName() + " in");
                try {
                    __trace("before _accListener.listen() ");
                    // Blocks until an accessory connects or cancelListen() is called; any
                    // exception, including a cancel, ends the thread with no connection and no
                    // report.
                    IAccessory acc = _accListener.listen();
                    _accessoryStreamReceiver.join(); //前の受信スレッドは終了処理でロックを取るため、onConnect()のロック外で終了を待つ。
                    _outer.onConnect(acc);
                } catch (Exception e) {
                    __trace("_accListener.listen() error or cancel " + e.getMessage());
                } finally {
                    __trace(getClass().getName() + " out");
                }
            }
        };
        public void stop(){
            __trace(getClass().getName() + " stop() in");
            // Only requests a cancel; it does not wait for the thread to end.
            if( !isAlive() ) return;
            _accListener.cancelListen();
        }        
	}
	
	/**
	 * Keeps one DATA frame in flight at a time. Each attempt waits up to 750 ms for an ACK, and
	 * after 5 attempts (about 3.75 s) it reports TypeTx and disconnects.
	 */
	private class SendRetryController{
	    private final static int C_ACKTIMEOUT = 750;
	    private final static int C_RETRY = 5;
	    
	    private final LinkedBlockingQueue<byte[]> _queSendData = new LinkedBlockingQueue();
	    private final LinkedBlockingQueue<JKPPFrame> _queAck = new LinkedBlockingQueue();
	    /**
	     * Compared by identity, so an empty array passed by the application is a different object
	     * and is sent as an empty frame.
	     */
	    private final byte[] C_EXIT  = new byte[0];
	    /**
	     * Compared by identity in the retry loop; reset() puts it in the ACK queue to end a wait
	     * without counting a failure.
	     */
	    private final JKPPFrame C_SENDCANCEL = new JKPPFrame();
	    
	    private Thread _thread = null;
	    /**
	     * Set to -1 on each start, so the ACK number kept from the previous connection is not
	     * compared with ACKs on the new one.
	     */
	    private int _lastReceivedAckSeq  = -1;
	    public SendRetryController(){
	    }
	    synchronized void start(){
	        if( _thread != null && _thread.isAlive() ) return;
	        _lastReceivedAckSeq = -1;	                
	        //送信処理用スレッド
	        Thread th = new Thread( _threadFunc );
	        _thread = th;
	        th.setName(getClass().getName() + " " + getName());
	        th.setDaemon(true);
            th.start();
	    }
	    private Runnable _threadFunc = new Runnable(){
            public void run() {
                __trace(getClass().getName() + " in");
                // Starts at 0 for each new thread, matching the receiver's first expected number.
                int seq = 0;
                byte[] s_data;
                try {
                    loop: 
                    while(true){
                        s_data = _queSendData.take(); //Block処理
                        if( s_data == C_EXIT) break loop; //キャンセル
                        JKPPFrame frame = new JKPPFrame();
                        frame.frameType = JKPPConst.JKPP_FRAME_TYPE_DATA;
                        frame.windowCount = 1;
                        frame.payloadData = s_data;
                        frame.payloadSize = s_data.length;
                        frame.sequenceNumber = (byte)seq;
                        frame.crc = 0;
                        
                        int retry;
                        for( retry=0; retry < C_RETRY;retry++){
                            // Clears old ACKs before each attempt, so an ACK left over from
                            // earlier is not taken as the reply to this frame.
                            _queAck.clear(); //Ack待ちほかはクリア
                            _outer._accessoryStreamSender.sendFrame(frame);
                            
                            long ts = System.currentTimeMillis();
                            JKPPFrame ackFrame = _queAck.poll(C_ACKTIMEOUT, TimeUnit.MILLISECONDS);
                            long te = System.currentTimeMillis();
                            if( ackFrame == C_SENDCANCEL) break; //リセットがコールされている。警告なし。
                            else if( ackFrame != null){
                                // The next number comes from the ACK, which is the receiver's next
                                // expected number, and not from a local count.
                                seq = ackFrame.sequenceNumber & 0x7f; //Ackが示す次のシーケンス番号
                                break; //次フレーム送信へ
                            }
                            __trace(String.format("Ack timeout %d[ms]",(te-ts)));
                        }
                        // retry reaches C_RETRY only when every attempt timed out without a break.
                        if( retry >= C_RETRY ){ 
                            //Ack無し => 切断
                            __trace("Ack timeout Retry Count Over");
                            _delegate.didFailWithErrorType(_outer, IJKPPCommDelegate.TransportErrorType.TypeTx, null);
                            _queAck.clear();
                            _queSendData.clear();
                            requestDisconnect();
                        }                
                    }
                } catch (InterruptedException e) {
                } 
                __trace(getClass().getName() + " out");
            }
	    };
	    /**
	     * _thread is cleared first so a later start() creates a new thread. reset() drops pending
	     * messages and ends any ACK wait; C_EXIT is queued after it, so the loop stops at its next
	     * take(). The wait for the thread is limited to 1 second.
	     */
	    synchronized void stop() {
	        Thread thread = _thread;
	        _thread = null;
	        if( thread == null || !thread.isAlive() ) return;
	        reset();
	        _queSendData.add(C_EXIT);
	        try {
                thread.join(1000);
            } catch (InterruptedException e) {
            }
	    }
	    void enqueueSendRequest(byte[] data){
	        // Does not check the connection; sendMessage() checks it before calling this.
	        _queSendData.add(data);
	    }
	    int getSendRequestCount(){
	        return _queSendData.size();
	    }
	    void enqueueAck(JKPPFrame frame){
            // Runs on the receiver thread. An ACK equal to the previous one, such as a second ACK
            // 6 sent for a repeated frame, is dropped, so it is not taken as the reply to the next
            // frame.
            if( _lastReceivedAckSeq == frame.sequenceNumber){
                __trace(String.format("ack seq=%d purged.", _lastReceivedAckSeq) );
                return; //重複Ackの無視
            }
            _queAck.add(frame);
            _lastReceivedAckSeq = frame.sequenceNumber;
	    }
	    synchronized void reset(){
            _queSendData.clear();
            _queAck.clear();
            // The sentinel is added after the clear, so a send thread waiting on poll() wakes at
            // once and leaves its retry loop without reporting an error.
            _queAck.add(C_SENDCANCEL);
	    }
	    synchronized void clearSendQueue(){
	        _queSendData.clear();
	    }
        public boolean isAlive(){
            Thread thread = _thread;
            if( thread == null ) return false;
            return thread.isAlive();
        }	    
	}	
}
