/*
 * Keeps idle sockets for one host and port in a lock-free queue, with an atomic counter of how
 * many are queued, so callers can reuse connections instead of opening new ones. Returned sockets
 * go through addToCache, which closes them when the keep-alive cap, aging limit or usage limit
 * from SocketPoolManager is hit. getSocketWrapper reuses queued sockets, skipping expired ones,
 * and otherwise opens a new one through a factory. removeStaleSockets drains and re-adds entries
 * to weed out stale ones, and flush closes everything queued. Queue and counter are updated in
 * separate steps, so getSize can briefly differ from the queue length.
 */
package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketPool
{  
  
  /**
   * Message number handed to JournalLogger.logCritical when a sweep finds pending waiters.
   */
  private static final int NETSVC0027 = 27;
  

  /**
   * FIFO of idle wrappers: removal takes the oldest, and re-added sockets go to the tail.
   */
  private ConcurrentLinkedQueue<SocketWrapper> socketCache;
  private String hostname;
  private int port;
  private String protocol;
  private String certKey;
  private boolean handshake;
  /**
   * When true, addToCache ignores the keep-alive cap, and isStale receives this flag.
   */
  private boolean isRG = false;
  /**
   * Incremented after each add and decremented after each successful remove, not atomically with
   * the queue.
   */
  private AtomicInteger count;
  /**
   * Not set by any constructor, so it starts at 0 and a non-RG pool keeps no sockets until
   * setMaxKeepAliveConns is called.
   */
  private int maxKeepAliveConns;
  private int keepAliveTimeout;
  /**
   * Raised and lowered by addWaiter and removeWaiter; only read by removeStaleSockets.
   */
  private AtomicInteger waiters = new AtomicInteger(0);
  /**
   * Passed to the factory lookup and used as the pool label in sweep logs; when null the label is
   * hostname@port.
   */
  private String key = null;


  public SocketPool(String host, int port, String protocol, boolean handshake)
  {
    this.hostname = host;
    this.port = port;
    this.protocol = protocol;
    this.handshake = handshake;
    socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
    count = new AtomicInteger();
  }


  public SocketPool(String host, int port, String protocol, boolean handshake, String certKey)
  {
    this.hostname = host;
    this.port = port;
    this.protocol = protocol;
    this.certKey = certKey;
    this.handshake = handshake;
    socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
    count = new AtomicInteger();
  }


  /**
   * An RG pool sets no hostname, so hostname stays null and is passed as such to the debug checks.
   */
  public SocketPool(int port)
  {
    this.port = port;
    setRG(true);
    socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
    count = new AtomicInteger();
  }


  public String getHostname()
  {
    return hostname;
  }


  public void setHostname(String hostname)
  {
    this.hostname = hostname;
  }


  public int getPort()
  {
    return port;
  }


  public void setPort(int port)
  {
    this.port = port;
  }


  public String getProtocol()
  {
    return protocol;
  }


  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }


  public String getCertKey()
  {
    return certKey;
  }


  public void setCertKey(String certKey)
  {
    this.certKey = certKey;
  }


  public void setRG(boolean isRG)
  {
    this.isRG = isRG;
  }


  public boolean isRG()
  {
    return isRG;
  }


  public int getMaxKeepAliveConns()
  {
    return maxKeepAliveConns;
  }


  public void setMaxKeepAliveConns(int maxKeepAliveConns)
  {
    this.maxKeepAliveConns = maxKeepAliveConns;
  }


  public int getKeepAliveTimeout()
  {
    return keepAliveTimeout;
  }


  public void setKeepAliveTimeout(int keepAliveTimeout)
  {
    this.keepAliveTimeout = keepAliveTimeout;
  }


  /**
   * Reports the counter, not the queue's own size.
   */
  public int getSize()
  {
    return count.intValue();
  }


  public boolean isEmpty()
  {
    return socketCache.isEmpty();
  }


  /**
   * Hands the wrapper over: it may be closed here instead of kept.
   */
  public void put(SocketWrapper sockwrap)
  {
    addToCache(sockwrap);
  }


  /**
   * Returns an empty list when finalPool is null; the queue's iterator is weakly consistent, so
   * sockets added or removed meanwhile may or may not be listed.
   */
  public ArrayList<SocketPoolInfo> getAllSockets(int port, SocketPool finalPool)
  {
    ArrayList<SocketPoolInfo> socketList = new ArrayList<SocketPoolInfo>();

    if (finalPool != null)
    {
      if (!socketCache.isEmpty())
      {
        Iterator<SocketWrapper> e = socketCache.iterator();
        
        SocketWrapper sw;
        Socket s;
        SocketPoolInfo details;
        
        while (e.hasNext())
        {
          sw = e.next();
          s = sw.getSocket();
          details = new SocketPoolInfo();
          details.setSrcPort(Integer.toString(s.getLocalPort()));
          details.setSrcIP(s.getLocalAddress().toString());
          details.setDestPort(Integer.toString(s.getPort()));
          details.setDestIP(s.getInetAddress().toString());
          details.setConnected(s.isConnected());
          socketList.add(details);

        }

      }

    }

    return socketList;
  }


  /**
   * Returns true only when the wrapper was queued; otherwise it has been closed. Example: cap 5
   * with count 5 closes it, as does any wrapper past the aging or usage limit, even in an RG pool.
   */
  private boolean addToCache(SocketWrapper sockwrap)
  {
    if (sockwrap == null)
    {
      return false;
    }

    boolean closeSocket = false;
    // Age in milliseconds since the wrapper was created.
    long aging = System.currentTimeMillis() - sockwrap.getTimeCreated();

    // A cap of 0 discards every socket; RG pools skip this check entirely.
    if (!isRG() && (maxKeepAliveConns == 0 || count.intValue() >= maxKeepAliveConns))
    {
      if (SocketPoolManager.isDebug(sockwrap.host))
      {
        if (maxKeepAliveConns == 0)
        {
          SocketPoolManager.log("<SocketPool> Discarding socket; max cache size is set to 0");
        }
        else
        {
          SocketPoolManager.log("<SocketPool> Discarding socket; already pooled "
              + count.intValue() + " sockets");
        }

      }

      closeSocket = true;
    }

    // Limits come from the current SocketPoolManager, so they are shared by all pools.
    if (aging >= SocketPoolManager.getCurrent().getAgingLimit()
        || sockwrap.getUsageCount() >= SocketPoolManager.getCurrent().getUsageLimit())
    {
      if (SocketPoolManager.isDebug(hostname))
      {
        SocketPoolManager.log("<SocketPool> Discarding socket "
            + (sockwrap != null ? sockwrap.getSocket().hashCode() : "NULL")
            + " as Usage limit/Aging limit reached");
      }

      closeSocket = true;
    }

    if (!closeSocket)
    {
      socketCache.add(sockwrap);
      count.incrementAndGet();

      if (SocketPoolManager.isDebug(hostname))
      {
        SocketPoolManager.log("<SocketPool> adding socket "
            + (sockwrap != null ? sockwrap.getSocket().hashCode() : "NULL") + " to the cache");
      }

    }
    else
    {
      // A rejected wrapper is closed here, so the caller must not use it afterwards.
      sockwrap.close();
    }

    return !closeSocket;
  }


  /**
   * When the context's isRetry flag is true the cache is skipped and a new socket is always
   * opened.
   */
  protected SocketWrapper getSocketWrapper(Values context) throws IOException
  {
    boolean isRetry = context.getBoolean("isRetry");

    // Another thread may empty the queue between isEmpty and remove; the resulting
    // NoSuchElementException just re-tests the loop condition.
    while (!isRetry && !socketCache.isEmpty())
    {
      SocketWrapper sw = null;

      try
      {
        sw = removeFromCache();

        // An expired wrapper is closed and discarded, and the search moves on to the next one.
        if (sw.isExpired(getKeepAliveTimeout()))
        {
          if (SocketPoolManager.isDebug(hostname))
          {
            SocketPoolManager.log("<SocketPool> Found an existing socket "
                + sw.getSocket().hashCode()
                + " but it has expired so closing it and, looking for another.");
          }

          sw.close();
          continue;
        }

      }
      catch (NoSuchElementException ne)
      {
        continue;
      }

      if (SocketPoolManager.isDebug(hostname))
      {
        SocketPoolManager.log("\tSocketpool is not empty... returning existing socket "
            + sw.getSocket().hashCode());
      }

      return sw;
    }

    Socket sock = null;
    long begin = System.currentTimeMillis();
    long end = -1;
    // The factory is chosen from the context, the pool key and the protocol.
    ISocketFactory fac = SocketFactoryManager.getInstance().getScoketFactory(context, key,
        protocol);

    // Locking the factory keeps this pool's handshake setting in force through createSocket, since
    // the factory is fetched from a shared manager and another thread could reset it in between.
    synchronized (fac)
    {
      
      fac.setAutoHandshake(handshake);
      
      try
      {
        if (SocketPoolManager.isDebug(hostname))
        {
          SocketPoolManager.log("<SocketPool> Creating new socket to " + hostname + ":" + port
              + " using context (" + context  + ")");
        }

        sock = fac.createSocket(hostname, port, context);
        end = System.currentTimeMillis();

        if (SocketPoolManager.isDebug(hostname))
        {
          SocketPoolManager.log("<SocketPool> <SocketPool> Created Socket  "
              + sock.hashCode() + " SUCCEEDED in " + (end - begin) + " ms using "
              + fac.getClass());
        }

      }
      catch (IOException ioe)
      {
        end = System.currentTimeMillis();

        if (SocketPoolManager.isDebug(hostname))
        {
          SocketPoolManager.log("<SocketPool> Connection attempt FAILED in "
              + (end - begin) + " ms. Exception: " + ioe.getMessage());
        }

        // The failure is timed and logged, then rethrown unchanged.
        throw ioe;
      }

      // Disables Nagle's algorithm so small writes are sent at once.
      sock.setTcpNoDelay(true);
      
      return new SocketWrapper(sock, true);
    }

  }


  public Socket getSocket()
  {
    return getSocket(false);
  }


  /**
   * Returns the raw socket and drops its wrapper; returns null when the queue is empty or any
   * exception ends the search, such as the queue being drained by another thread.
   */
  public Socket getSocket(boolean test)
  {
    if (socketCache.isEmpty())
    {
      return null;
    }

    Socket socket = null;
    SocketWrapper sw = null;

    try
    {
      while (true)
      {
        sw = removeFromCache();

        if (test)
        {
          if (SocketPoolManager.isDebug(sw.host))
          {
            SocketPoolManager.log("<SocketPool> TEST flag set; TESTING socket "
                + (sw.getSocket() != null ? sw.getSocket().hashCode() : "NULL"));
          }

          // In test mode a socket failing the RG validity check is closed and skipped; otherwise
          // only already-closed sockets are skipped.
          if (!SocketWrapper.isValidRGSocket(sw.getSocket()))
          {
            sw.close();
            continue;
          }

        }
        else
        {
          if (sw.getSocket().isClosed())
          {
            if (SocketPoolManager.isDebug(sw.host))
            {
              SocketPoolManager.log("<SocketPool> Socket " + sw.getSocket().hashCode()
                  + " is already closed, try again.");
            }

            sw.close();
            continue;
          }

        }

        socket = sw.getSocket();
        // Read only for the log line below; if it throws, socket is already set and is still
        // returned.
        int sotimeout = socket.getSoTimeout();

        if (SocketPoolManager.isDebug(sw.host))
        {
          SocketPoolManager.log("<SocketPool> Found a existing and valid socket "
              + (socket != null ? socket.hashCode() + " soTimeout=" + sotimeout : "NULL"));
        }

        break;
      }

    }
    catch (Exception e)
    {

    }

    return socket;
  }


  /**
   * remove throws NoSuchElementException on an empty queue before the counter is touched, so a
   * failed removal leaves count unchanged.
   */
  private SocketWrapper removeFromCache()
  {
    SocketWrapper sw = socketCache.remove();
    count.decrementAndGet();
    return sw;

  }


  public void removeStaleSockets()
  {
    // Check for stuck waiters
    synchronized (waiters)
    {
      // Logged on every sweep while any waiter is outstanding, with the waiter count and port.
      if (waiters.get() > 0)
        JournalLogger.logCritical(NETSVC0027, Debug2.FAC_NETSVC, new Object[] { Integer.toString(waiters.get()),
          Integer.toString(this.port) });
    }
    
    if (socketCache.isEmpty())
    {
      return;
    }

    // Snapshot of the count bounds the loop so sockets re-added at the tail are not rechecked in
    // the same sweep; with 3 queued, exactly three removals happen.
    int counter = count.intValue();
    String poolKey = key == null ? hostname + "@" + port : key;

    if (SocketPoolManager.isDebug(hostname))
    {
      SocketPoolManager.log("<SocketMonitor> Now processing pool " + poolKey + " (socket count=" + counter + ")");
    }

    int timeout = getKeepAliveTimeout();
    SocketWrapper sw = null;

    for (int i = 0; i < counter; i++)
    {
      try
      {
        sw = socketCache.remove();
        count.decrementAndGet();
      }
      catch (NoSuchElementException nse)
      {
        sw = null;
      }

      if (sw == null)
      {
        return;
      }

      // A socket that is not stale still goes through addToCache, so it is closed there too if it
      // is over the cap or past its aging or usage limit.
      if (sw.isStale(timeout, isRG()))
      {
        if (SocketPoolManager.isDebug(hostname))
        {
          SocketPoolManager.log("<SocketMonitor> socket " + sw.getSocket().hashCode() + " is Stale; closing it");
        }

        sw.close();
      }
      else if (addToCache(sw))
      {
        if (SocketPoolManager.isDebug(hostname))
        {
          SocketPoolManager.log("<SocketMonitor> socket " + sw.getSocket().hashCode() + " is NOT Stale");
        }

      }

    }

    if (SocketPoolManager.isDebug(hostname))
    {
      SocketPoolManager.log("<SocketMonitor> Finished processing pool " + poolKey + " (socket count="
          + socketCache.size() + ")");
    }

  }


  /**
   * Walks a weakly consistent view of the queue, so sockets added during the walk may survive the
   * flush.
   */
  public void flush()
  {
    Iterator<SocketWrapper> itr = socketCache.iterator();

    while (itr.hasNext())
    {
      SocketWrapper sw = itr.next();

      // Only a wrapper this call actually removed is closed and uncounted, so one taken by a
      // concurrent getter stays open, and one put meanwhile stays counted.
      if (socketCache.remove(sw))
      {
        count.decrementAndGet();
        sw.close();
      }

    }
  }

  /**
   * Callers must pair each call with removeWaiter, or every later sweep keeps logging a critical
   * message.
   */
  public void addWaiter()
  {
    waiters.incrementAndGet();
  }

  public void removeWaiter()
  {
    waiters.decrementAndGet();
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }
  
  
}
