package com.valtarex.vm;

import java.io.IOException;

/** Class used in maintaining an inbound and outbound dserver packet queue.
 */
public class ApplianceSession$DSQueueAvailable extends ApplianceSession$DSQueue
{
    /** Constructs a DSQueueAvailable object.
     *
     * @param session The owning session.
     * @param repositorySize Buffer number of DSData packets to keep around.
     */
    protected ApplianceSession$DSQueueAvailable(ApplianceSession session, int repositorySize)
    {
        // The session is also kept in this class's own field, because the parent's field is
        // private.
        super(session, repositorySize);
    	this.session = session;
    }

    /** Constructs a DSQueueAvailable object.
     *
     * @param session The owning session.
     * @param repository Array of DSData that will be used.
     */
    protected ApplianceSession$DSQueueAvailable(ApplianceSession session, DSData[] repository)
    {
        super(session, repository);
    	this.session = session;
    }

    /** Gets a DSData from the queue.
     *
     * @return DSData object that will be used to hold data to be sent by the
     * dserver.
     *
     * @throws IOException problem getting a dserver packet DSData element
     * from the queue.
     */
    protected DSData getData() throws IOException
    {
        // Calls Queue.get directly, which gives the same result as DSQueue.getData. Elements must
        // be DSData.
        return ((DSData) super.get());
    }  //getData

    /** Adds a DSData into the queue for later use.
     *
     * @param data DSData that will be used as a available object.
     *
     * @throws IOException problem putting a dserver packet DSData element
     * to the queue.
     */
    public void putData(DSData data) throws IOException
    {
        // Made public here so code outside the package can hand buffers back to this queue.
        super.putData(data);
    }  //putData


    /** Return a string representing the PacketIO object.
      *
      *  @return String.  String representing the object.
      */
    public String toString()
    {                           
       // Fixed name, different from DSQueue, so logs can tell the two queues apart.
       return ("DSQueueAvailable");                                        
    } //toString
    private final ApplianceSession session;
} //class DSQueueAvailable
