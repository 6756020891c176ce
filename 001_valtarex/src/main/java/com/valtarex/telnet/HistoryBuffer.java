package com.valtarex.telnet;

import java.awt.Dimension;

/* ========================================================================
    HistoryBuffer class
======================================================================== */
/**
	Scrollable History Buffer

<p>
	This class stores a finite number of lines received by the Telnet client.
	New lines are added at the bottom of the buffer and older lines are
	shifted up, dropping the oldest line once the buffer is full.</p>
 *
 */
public class HistoryBuffer
{
    /** 
        Constructor
    **/
	public HistoryBuffer( int nHistoryBufferSize, java.awt.Dimension dimensionTerminalSize )
    {
        // constructor needs to know the history buffer size and
        // "real" dimension of terminal screen size.
        m_nHistoryBufSize   = nHistoryBufferSize;
        // Width becomes the row count and height the column count, but neither is used to size the
        // buffer; every row is 132 bytes wide whatever the terminal size.
        m_nNumRows          = dimensionTerminalSize.width;
        m_nNumCols          = dimensionTerminalSize.height;

        // Uses m_nHistoryBufSize, so the size must be assigned before this call.
        initHistoryBuffer();
        
        // No lines have been stored yet, so the oldest line starts one past
        // the end of the buffer.
        m_nOldestLineInHistoryBuffer = m_nHistoryBufSize;
    }


    /* =================================================================
       HistoryBuffer class member attributes
       ================================================================= */
    private byte[][] m_abyHistoryBuffer               = null;
    private int m_nHistoryBufSize;
    private int m_nNumRows                            = 24;
    private int m_nNumCols                            = 80;

    /** This number is a "line number" in the entire buffer. Lines
        currently in the History Buffer will be greater than or equal
        to Oldest Line. A value of zero indicates that History Buffer
        is full and the oldest "line number" is 0. */
    private int m_nOldestLineInHistoryBuffer;


    /**
     * HistoryBuffer class accessor methods
     */

    //-------------------------------------------------------------
    // get local member primitive Telnet client History Buffer
    //-------------------------------------------------------------
    public byte[][] getHistoryBuffer() 
    { return m_abyHistoryBuffer; }

    
    //-------------------------------------------------------------
    // get local member int History Buffer Size
    //-------------------------------------------------------------
    public int getHistoryBufferSize()
    { return m_nHistoryBufSize; }


    //-------------------------------------------------------------
    // set local member int History Buffer Size
    //-------------------------------------------------------------
    public void setHistoryBufSize( int nSize ) 
    { 
        // A size below m_nNumCols is replaced by m_nNumRows, not by nSize; for example with 24
        // rows and 80 columns, a request for 50 gives 24 while a request for 100 gives 100.
        if( nSize < m_nNumCols )    m_nHistoryBufSize = m_nNumRows;
        else    m_nHistoryBufSize = nSize;
    }


    // ------------------------------------------------------------------------
    //
    // Function : initHistoryBuffer
    //
    // ------------------------------------------------------------------------
    private void initHistoryBuffer()
    {
        // Rows are fixed at 132 bytes; addLineToHistoryBuffer copies exactly 132 bytes from each
        // incoming line, so a shorter line throws IndexOutOfBoundsException.
        m_abyHistoryBuffer = new byte[m_nHistoryBufSize][132];

        // empty out buffer to start with
        emptyBuffer( m_abyHistoryBuffer );
    }


    // ------------------------------------------------------------------------
    //
    // Function : emptyBuffer
    //
    // ------------------------------------------------------------------------
    private void emptyBuffer( byte[][] abyBuffer ) 
    {
        // One space-filled template row is copied into every row, so a fresh buffer shows blanks
        // rather than zero bytes.
        byte[] byEmptyRow = new byte[132];
        
        for( int nCol = 0; nCol < 132; nCol++ ) 
        {
            byEmptyRow[nCol] = ' ';
        }

        // Bounded by m_nHistoryBufSize, so abyBuffer must hold at least that many rows.
        for( int nRow = 0; nRow < m_nHistoryBufSize; nRow++ ) 
        {
            System.arraycopy(byEmptyRow, 0, abyBuffer[nRow], 0, 132);
        }
    }


    //-------------------------------------------------------------
    // getOldestLineInHistoryBuffer
    //-------------------------------------------------------------
    public int getOldestLineInHistoryBuffer() 
    { return m_nOldestLineInHistoryBuffer; }


    // ------------------------------------------------------------------------
    //
    // Function : addLineToHistoryBuffer
    //
    // ------------------------------------------------------------------------
    public void addLineToHistoryBuffer( byte[] byLine ) 
    {
        // shift entire History Buffer up one line
        for(int nRow = 1; nRow < m_nHistoryBufSize; nRow++) 
            System.arraycopy( m_abyHistoryBuffer[nRow], 0, m_abyHistoryBuffer[nRow - 1],0, 132);

        // copy bottommost row of History Buffer with current active row of bytes
        System.arraycopy(byLine, 0, m_abyHistoryBuffer[ m_nHistoryBufSize - 1 ],	0, 132);

        // decrement Oldest Line in History Buffer until it becomes zero.
        if( m_nOldestLineInHistoryBuffer != 0 )
            --m_nOldestLineInHistoryBuffer;
    }


    // ------------------------------------------------------------------------
    //
    // Function : performHistoryBufferSizeChanged
    //
    // ------------------------------------------------------------------------
    public void performHistoryBufferSizeChanged( int nNewBufSize )
    {
        // Both the old size and the old contents must be captured before setHistoryBufSize and
        // initHistoryBuffer replace them.
        int nPrevBufSize = m_nHistoryBufSize;

        byte[][] abyTempBuffer = new byte[m_nHistoryBufSize][132];
        copyBuffer( m_abyHistoryBuffer, abyTempBuffer, m_nHistoryBufSize, 132);

        // The resulting size may differ from nNewBufSize because of the clamp in
        // setHistoryBufSize.
        setHistoryBufSize(nNewBufSize);
        initHistoryBuffer();
        
        // copy the most recent lines, starting from the bottom of both buffers
        int nNewBufferRow = m_nHistoryBufSize - 1;
        // Rows are copied bottom-up, so the newest lines survive a shrink and a grow leaves blank
        // rows at the top.
        int nPrevBufferRow = nPrevBufSize - 1;
        
        // Copies the smaller of the two sizes so that neither index runs below zero.
        if( m_nHistoryBufSize > nPrevBufSize )
        {
            for(int nCount = 0; nCount < nPrevBufSize; nCount++) 
            {
                System.arraycopy(abyTempBuffer[nPrevBufferRow--],0,m_abyHistoryBuffer[nNewBufferRow--],0,132);
            }
        }
        else
        {
            for(int nCount = 0; nCount < m_nHistoryBufSize; nCount++) 
            {
                System.arraycopy(abyTempBuffer[nPrevBufferRow--],0,m_abyHistoryBuffer[nNewBufferRow--],0,132);
            }
        }

        // Number of stored lines; for example, old size 100 with oldest line 70 holds 30 lines, so
        // a new size of 200 gives an oldest line of 170.
        int nLinesFromEndOfBuffer = nPrevBufSize - m_nOldestLineInHistoryBuffer;

        // When more lines were stored than now fit, the buffer is full and the oldest line becomes
        // 0.
        if( nLinesFromEndOfBuffer > m_nHistoryBufSize )
        {
            m_nOldestLineInHistoryBuffer = 0;
        }
        else
        {
            m_nOldestLineInHistoryBuffer = m_nHistoryBufSize - nLinesFromEndOfBuffer;
        }
    }


    // ------------------------------------------------------------------------
    //
    // Function : copyBuffer
    //
    // ------------------------------------------------------------------------
    public void copyBuffer(byte[][] abySrcBuffer, byte[][] abyDestBuffer,int nNumRows, int nNumCols) 
    {
        for(int nRow = 0; nRow < nNumRows; nRow++) 
        {
            System.arraycopy(abySrcBuffer[nRow],0,abyDestBuffer[nRow],0,nNumCols);
        }
    }
}
