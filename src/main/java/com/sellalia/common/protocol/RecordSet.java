/*
 * Keeps a table of fixed-width rows packed back to back in one growable byte array, with a column
 * layout (id, type, byte offset, byte length) and a cursor over the rows. load and merge parse a
 * wire format: a 7-byte header, 4 bytes per column descriptor, then the packed rows. saveTo and
 * save write the same format back, paging rows to fit the caller's buffer. Getters read the column
 * with a given id in the row chosen by seek, first or last. Each put method appends a new column
 * and writes its value into row 0.
 */
package com.sellalia.common.protocol;

import com.sellalia.utils.StockUtils;

import java.util.Arrays;

public final class RecordSet
{
    private int version;
	private int tableId;
	/**
	 * Byte offset of the current row, currentRow times recordSize, or -1 when no row is selected;
	 * while it is -1 the getters return their defaults.
	 */
	private int rowOffset;
	private int rowCount;
	private int currentRow;
	private int columnCount;
	/**
	 * Sum of all column lengths; every row takes exactly this many bytes.
	 */
	private int recordSize;
	// maps a column id to its column index + 1, 0 when absent
	private byte[] columnIndex;
	/**
	 * Only the first columnCount entries are in use; the 256 objects are allocated once and reused
	 * by each layout rebuild.
	 */
	private ColumnInfo[] columns = new ColumnInfo[256];
	private GrowBuffer buffer;

	public RecordSet()
	{
		for(int i= 0; i < 256; i++)
			columns[i]= new ColumnInfo();

		columnIndex= new byte[256];

		buffer= new GrowBuffer();
		clear();
	}

	/**
	 * Resets the layout, rows and cursor but keeps the column objects and the byte array, whose
	 * used bytes GrowBuffer.clear zeroes.
	 */
	public void clear()
	{
		recordSize= 0;
		rowCount= 0;
		columnCount= 0;
		currentRow= 0;
		rowOffset= -1;
		tableId= 0;
		version= 0;
		
		StockUtils.clearBytes(columnIndex, 0, columnIndex.length);
		buffer.clear();
	}

	/**
	 * If a layout holds the same id twice, the later column wins, because parsing and addColumn
	 * each overwrite the id's entry.
	 */
	private ColumnInfo findColumn(int id)
	{
		if(id < columnIndex.length)
		{
			int index;
			if((index= columnIndex[id]) != 0)
				return columns[index - 1];
		}

		return null;
	}

	/**
	 * Grows the buffer by one record without writing to it and moves the cursor to the new row.
	 */
	private int appendRow()
	{
	    int size= recordSize;
        
        buffer.advance(size);
		rowCount++;
		return last();
	}

	/**
	 * Copies rowCount records of this layout's recordSize from src and leaves the cursor on the
	 * last row, or on -1 if the set is still empty.
	 */
	private int appendData(byte[] src, int index, int rowCount)
	{
	    int size= recordSize * rowCount;
        buffer.append(src, index, size);
		this.rowCount += rowCount;
		return last();
	}

	private int appendFrom(RecordSet src)
	{
		return appendData(src.buffer.getBytes2(), 0, src.getRowCount());
	}

	/**
	 * Compares columns position by position, including offsets and savedLength. The same columns
	 * in another order count as different. So does a column made by a put method (savedLength
	 * equal to its length) compared with a parsed one (savedLength 0).
	 */
	private boolean sameLayout(RecordSet src)
	{
		if((getColumnCount() == src.getColumnCount()))
		{
			int loop= 0;
			while(loop < getColumnCount())
			{
				if(columns[loop].sameAs(src.columns[loop]) == false)
					return false;

				loop++;
			}

			return true;
		}

		return false;
	}	
	
	/**
	 * With identical layouts the source rows are appended as raw bytes. Otherwise each source row
	 * gets a new row here, and each source column is copied by id into the matching column; source
	 * columns this layout lacks are dropped. The copy uses the source column's length, which merge
	 * makes fit by widening columns first. The source cursor is moved.
	 */
	private int mergeFrom(RecordSet src)
	{
		if(RecordSet.this.sameLayout(src))
			return RecordSet.this.appendFrom(src);
		else
		{
			byte[] srcBuffer, destBuffer;
			ColumnInfo srcColumn;
			int row= 0;
			while(row < src.getRowCount())
			{
			    RecordSet.this.appendRow();
				src.seek(row);
				srcBuffer= src.buffer.getBytes2();
				// Fetched after appendRow because the growth may have replaced the array.
				destBuffer= RecordSet.this.buffer.getBytes2();
				int col= 0;
				while(col < src.getColumnCount())
				{
					srcColumn= src.columns[col];
					ColumnInfo destColumn= RecordSet.this.findColumn(srcColumn.key);
					if(destColumn != null)
						System.arraycopy(srcBuffer, src.rowOffset + srcColumn.offset,
                            destBuffer, rowOffset + destColumn.offset, srcColumn.length);
					col++;
				}
				
				row+= 1;
			}

			return RecordSet.this.last();
		}
	}


	/**
	 * Returns the bytes consumed, 7 + 4 per column + recordSize per row, or -1 for short or
	 * malformed input. E.g. two columns of 4 and 10 bytes with 3 rows consume 7 + 8 + 42 = 57.
	 */
	public int load(byte[] src, int index, int length)
	{
        clear(); // full clear
        if(length < 7)	// shorter than the header
			return -1;

		int size= 7;
		// Header as read here: column count at byte 0, table id at 1, version at 3, row count as a
		// short at 5.
		short rowCount= ByteUtils.readShort(src, index + 5);
		byte columnCount= ByteUtils.readByte(src, index);
		
		// With no columns the set is empty and only the header is consumed; saveTo writes exactly
		// this for an empty set.
		if(columnCount <= 0)
			return 7;
		
		if((length - 7) < (columnCount * 4))
			return -1;

		if(parseColumns(src, index + 7, columnCount) < 0)
			return -1;
		// Set after parseColumns because that call clears the whole set, these fields included.
		this.tableId= ByteUtils.readByte(src, index + 1);
		this.version= ByteUtils.readByte(src, index + 3);
		index += 7;
		size += (columnCount * 4);
		index += (columnCount * 4);
		
		// The long cast keeps recordSize times rowCount from overflowing before the comparison.
		if((rowCount < 0) || ((length - size) < ((long)recordSize * rowCount)))
		{
			clear();
			return -1;
			
		}

		appendData(src, index, rowCount);

		size += (recordSize * rowCount);
		return size;
	}

	/**
	 * Parses a serialized set and appends its rows. An empty target simply becomes a copy of it.
	 * Otherwise, when layouts differ, a union layout is built: this set's columns keep their
	 * order, unseen ids are added at the end, and a shared id takes the larger length. E.g. {1:4,
	 * 2:10} merged with {2:20, 5:4} gives {1:4, 2:20, 5:4}, record size 28. Returns the bytes
	 * consumed, or -1 with this set unchanged.
	 */
	public int merge(byte[] src, int index, int length)
	{
		RecordSet rs= new RecordSet();
		int size= rs.load(src, index, length);	
		if(size > 0)
		{
			if(rowCount == 0)
				copyRange(rs, 0, -1);
			else
			{
				if(sameLayout(rs) == false)
				{
					ColumnDef[] columnsDef= new ColumnDef[256];

					for(int i= 0; i < 256; i++)
					    columnsDef[i]= new ColumnDef();

					ColumnDef columnDef;
					ColumnInfo column;
					int col= 0;
					int count= 0;
					boolean recordResize= false;
					while(col < getColumnCount())
					{
						column= columns[col];
						columnDef= columnsDef[col];
						columnDef.key= column.key;
						columnDef.type= column.type;
						columnDef.size= column.length;
						col++;
						count++;
					}
					
					col= 0;
					ColumnInfo rsColumn;
					while(col < rs.getColumnCount())
					{
						rsColumn= rs.columns[col];
						columnDef= columnsDef[0];
						col++;
						
						int loop= 0;
						while(loop < count)
						{
							columnDef= columnsDef[loop];
							if(columnDef.key == rsColumn.key)
								break;
							
							loop++;
						}
						
						if(loop == count)
						{
						    // An id arriving after 256 columns is not added, so mergeFrom drops
						    // its values.
						    if(count < 256)
						    {
						        columnDef= columnsDef[count];
				                columnDef.key= rsColumn.key;
				                columnDef.type= rsColumn.type;
				                columnDef.size= rsColumn.length;
				                count++;
				                recordResize= true;
						    }
						}
						else if(rsColumn.length > columnDef.size)
						{
						    columnDef.size= rsColumn.length;
						    recordResize= true;
						}
					}
					
					// Existing rows are first rebuilt into the widened layout, column by column,
					// and then the incoming rows are appended. When nothing had to grow, mergeFrom
					// alone maps the columns by id.
					if(recordResize == true)
					{
						RecordSet newRs= new RecordSet();
						newRs.setColumns(columnsDef, count);
					    newRs.mergeFrom(this);
						this.copyFrom(newRs);
					}
				}
				
				mergeFrom(rs);
			}
		}

		return size;
	}
	
	/**
	 * Writes the header, the column descriptors and the rows from offset on, as many as fit in
	 * bufferLength. E.g. bufferLength 100, two columns and recordSize 14 allow (100 - 7 - 8) / 14
	 * = 6 rows. The header carries the column count, the total row count, the offset and the rows
	 * sent, so a reader can page through the set. Returns the bytes written.
	 */
	public int saveTo(int offset, int rowCount, byte[] buffer, int bufferOffset, int bufferLength)
	{
		// An empty set, or a request for no rows, is written as seven zero bytes.
		if((this.rowCount == 0) || (rowCount <= 0) || (recordSize <= 0))
		{
			ByteUtils.writeInt(buffer, bufferOffset, 0);
			ByteUtils.writeShort(buffer, bufferOffset + 4, (short)0);
			ByteUtils.writeByte(buffer, bufferOffset + 6, (byte)0);
			return 7;
		}

        int size= (columnCount * 4) + 7;
        rowCount= Math.min(rowCount, ((bufferLength - 7) - (columnCount * 4)) / recordSize);

        // When not even one row fits, a header with no columns still reports the total row count
        // and the offset.
        if(rowCount <= 0)
        {
			ByteUtils.writeByte(buffer, bufferOffset, (byte)0);
			ByteUtils.writeShort(buffer, bufferOffset + 1, (short)this.rowCount);
			ByteUtils.writeShort(buffer, bufferOffset + 3, (short)offset);
			ByteUtils.writeShort(buffer, bufferOffset + 5, (short)0);
			return 7;
        }
        else
            size += (recordSize * rowCount);
        
        ByteUtils.writeByte(buffer, bufferOffset, (byte)this.columnCount);
        ByteUtils.writeShort(buffer, bufferOffset + 1, (short)this.rowCount);
        ByteUtils.writeShort(buffer, bufferOffset + 3, (short)offset);
        ByteUtils.writeShort(buffer, bufferOffset + 5, (short)rowCount);

        bufferOffset += 7;

        ColumnInfo column;
        int columnIndex= 0;
        while(columnIndex < this.columnCount)
        {
            column= columns[columnIndex];
            ByteUtils.writeByte(buffer, bufferOffset, column.key);
            bufferOffset += 1;
            ByteUtils.writeShort(buffer, bufferOffset, column.length);
            bufferOffset += 2;
            ByteUtils.writeByte(buffer, bufferOffset, column.type);
            bufferOffset += 1;
            columnIndex++;
        }

        System.arraycopy(this.buffer.getBytes2(), (recordSize * offset), buffer, bufferOffset, (recordSize * rowCount));
		return size;
	}
	
	public int save(byte[] buffer, int bufferOffset, int maxBufferSize)
	{
		return saveTo(0, rowCount, buffer, bufferOffset, maxBufferSize);
	}

	/**
	 * Each descriptor is a key byte, a length short and a type byte. Offsets are the running sum
	 * of lengths, so lengths 4 and 10 give offsets 0 and 4 and a recordSize of 14. A negative key
	 * or length clears the set and returns -1. Counts above 256 are cut to 256.
	 */
	int parseColumns(byte[] src, int index, int columnCount)
	{
		clear();

		columnCount= Math.min(columnCount, 256);
		
        this.columnCount= columnCount;

		ColumnInfo column= columns[0];
		for(int i= 0; i < this.columnCount; i++)
		{
            column= columns[i];
            column.key= ByteUtils.readByte(src, index);
            if(column.key < 0)
            {
                clear();
                return -1;
            }
            columnIndex[column.key]= (byte)(i + 1);
            index += 1;
            column.length= ByteUtils.readShort(src, index);
            if(column.length < 0)
            {
                clear();
                return -1;
            }
            index += 2;
            column.type= ByteUtils.readByte(src, index);
            index += 1;
            column.offset= (short)recordSize;
            recordSize += column.length;
            column.savedLength= 0;
		}

		return this.columnCount;
	}

    /**
     * Builds the layout from definitions as parseColumns does, but without checking keys or
     * lengths; merge uses it for the union layout.
     */
    int setColumns(ColumnDef[] columns, int columnCount)
    {
        clear();

        columnCount= Math.min(columnCount, 256);
        
        this.columnCount= columnCount;

        ColumnDef column= columns[0];
        ColumnInfo columnInfo= this.columns[0];
        
        for(int i= 0; i < this.columnCount; i++)
        {
            column= columns[i];
            columnInfo= this.columns[i];
            columnInfo.key= column.key;
            columnIndex[columnInfo.key]= (byte)(i + 1);
            columnInfo.type= column.type;
            columnInfo.offset= (short)recordSize;
            columnInfo.length= column.size;
            recordSize += columnInfo.length;
            columnInfo.savedLength= 0;
        }
        
        return this.columnCount;
    }

    public int getColumnCount()
	{
		return columnCount;
	}

	public int getColumnId(int index)
	{
		if((index >= 0) && (index < columnCount))
			return columns[index].key;

		return -1;
	}

	/**
	 * Any row out of range, including every row of an empty set, clears the cursor.
	 */
	public int seek(int row)
	{
		if((row < 0) || (row >= rowCount))
		{
			currentRow = -1;
			rowOffset = -1;
			return -1;
		}

		currentRow = row;
		rowOffset = currentRow * recordSize;
		return currentRow;
	}

	public int first()
	{
		return seek(0);
	}

	public int last()
	{
		return seek(rowCount - 1);
	}

	public int getRowCount()
	{
		return rowCount;
	}

	/**
	 * Narrows getLong by cast, keeping its low 32 bits.
	 */
	public int getInt(int id)
	{
		return (int)getLong(id);
	}

	/**
	 * Reads up to stringLength / 2 two-byte chars and stops at the first zero char; with an odd
	 * byte count the last byte is not read.
	 */
	public static StringBuffer readUnicode(byte[] src, int srcOffset, int stringLength)
    {
        char chr;
        int length= stringLength / 2;
        StringBuffer strBuffer= new StringBuffer(length);

        for(int i= 0; i < length; i++)
        {
            chr= ByteUtils.readChar(src, srcOffset);
            if(chr == (char)0)
                break;
            
            srcOffset += 2;
            strBuffer.append(chr);
        }

        return strBuffer;
    }	

	/**
	 * Signed read for widths of 1, 2, 4 and 8 bytes; any other width gives 0.
	 */
	static long readNumber(byte[] src, int srcOffset, int length)
    {
        if(length == 1)
            return ByteUtils.readByte(src, srcOffset);
        else if(length == 2)
            return ByteUtils.readShort(src, srcOffset);
        else if(length == 4)
            return ByteUtils.readInt(src, srcOffset);
        else if(length == 8)
            return ByteUtils.readLong(src, srcOffset);
        
        return 0;
    }	

	/**
	 * Returns 0 when the id is unknown, no row is selected or the type is not 0, 1 or 3. Text
	 * columns (types 0 and 3) are parsed as decimal by Long.valueOf, which throws
	 * NumberFormatException on non-numeric text.
	 */
	public long getLong(int id)
	{
		long value= 0;
		ColumnInfo column= null;
		
		if(((column= findColumn(id)) == null) || (rowOffset == -1))
			return value;

		int offset= rowOffset + column.offset;
		StringBuffer strBuffer;
        byte[] src= buffer.getBytes2();

		switch(column.type)
		{
		case 0:
		{
		    int length= StockUtils.findNullIndex(src, offset, column.length);
			String string= new String(src, offset, length);
			if(string.length() > 0)
				value= Long.valueOf(string).longValue();

			break;
		}
        case 1:
            value= readNumber(src, offset, column.length);
            break;
		case 3:
            strBuffer= RecordSet.readUnicode(src, offset, column.length);
            if(strBuffer.length() > 0)
                value= Long.valueOf(strBuffer.toString()).longValue();
		    break;
		}

		return value;
	}
	
	/**
	 * Takes the same cases as getLong, giving an empty string by default and formatting integer
	 * columns in decimal.
	 */
	public String getString(int id)
	{
		String value= new String();
		ColumnInfo column= null;
		if(((column= findColumn(id)) == null) || (rowOffset == -1))
			return value;

		int offset= rowOffset + column.offset;
		StringBuffer strBuffer;
		byte[] src= buffer.getBytes2();
		if(src == null)
            return value;

		switch(column.type)
		{
		case 0:
		{
		    int length= StockUtils.findNullIndex(src, offset, column.length);
			value= new String(src, offset, length);
			break;
		}
        case 1:
            value= Long.toString(readNumber(src, offset, column.length));
            break;
		case 3:
            strBuffer= RecordSet.readUnicode(src, offset, column.length);
            value= strBuffer.toString();
		    break;
		}

		return value;
	}

    /**
     * Appends a column at the end of the layout and widens every row to hold it. With no rows it
     * creates the first row; otherwise it moves the cursor to row 0, so each put method writes
     * into row 0. Ids are not checked: a second column with the same id takes over that id's
     * columnIndex entry.
     */
    boolean addColumn(int id, byte type, int length)
    {
        if(columnCount >= 256)
            return false;
                
        columnIndex[id]= (byte)(columnCount + 1);
        ColumnInfo column= columns[columnCount];
        column.key= (byte)id;
        column.type= type;
        column.offset= (short)recordSize;
        column.length= (short)length;
        column.savedLength= column.length;
        recordSize += length;
        columnCount++;
        
        if(rowCount == 0)
        {
            appendRow();
        }
        else
        {
            if(length > 0)
            {
                int oldSize= recordSize - length;
                buffer.advance(length * rowCount);
                byte[] bytes= buffer.getBytes2();
                // Rows move back to front because each row's new start is at or after its old one,
                // so going forward would overwrite rows not yet moved. E.g. with oldSize 14 and
                // length 4, row 2 moves from byte 28 to 36 and bytes 50 to 53 are zeroed.
                for(int row= rowCount - 1; row >= 0; row--)
                {
                    System.arraycopy(bytes, row * oldSize, bytes, row * recordSize, oldSize);
                    Arrays.fill(bytes, (row * recordSize) + oldSize, (row + 1) * recordSize, (byte)0);
                }
            }
            seek(0);
        }

        return true;
    }
	
    /**
     * Adds a 4-byte column of type 1 and writes the value at its offset in the current row.
     */
    public void putInt(int id, int value)
    {
        if(addColumn(id, (byte)1, 4) == true)
            ByteUtils.writeInt(buffer.getBytes2(), rowOffset + columns[columnCount - 1].offset, value);
    }
    
    public void putBytes(int id, byte[] value)
    {
        int length= value.length;
        
        if(addColumn(id, (byte)0, length) == true)
            ByteUtils.writeBytes(buffer.getBytes2(), rowOffset + columns[columnCount - 1].offset, value, 0, length);
    }
    
    /**
     * Stores the bytes of the platform default charset with no terminator; a null value is stored
     * as empty.
     */
    public void putString(int id, String value)
    {
        if(value == null)
            value = new String();

        byte[] valueBytes= value.getBytes();
        int length= valueBytes.length;
        
        // an empty value adds its column with nothing to copy (the buffer may not be allocated yet)
        if((addColumn(id, (byte)0, length) == true) && (length > 0))
            ByteUtils.writeBytes(buffer.getBytes2(), rowOffset + columns[columnCount - 1].offset, valueBytes, 0, length);
    }
    
    /**
     * Two bytes per char under type 3, so the getters read it back through readUnicode.
     */
    public void putUnicode(int id, String value)
    {
        int length= value.length();

        if(addColumn(id, (byte)3, length * 2) == true)
        {
            byte[] buffer= this.buffer.getBytes2();
            int index= rowOffset + columns[columnCount - 1].offset;
            for(int i= 0; i < length; i++)
            {
                ByteUtils.writeChar(buffer, index, value.charAt(i));
                index += 2;
            }
        }
    }

    public int copyFrom(RecordSet src)
	{
		return copyRange(src, 0, -1);
	}
    
	/**
	 * Replaces this set with src's layout, table id, version and the rows from offset on. A
	 * rowCount of -1 takes all remaining rows, and larger counts are clamped. E.g. with 10 source
	 * rows and offset 7, both -1 and 5 copy 3 rows. An offset past the end copies only the layout.
	 * This moves src's cursor.
	 */
	public int copyRange(RecordSet src, int offset, int rowCount)
	{
		clear();
		
		this.recordSize= src.recordSize;
		this.tableId= src.tableId;
		this.version= src.version;

		this.columnCount= src.columnCount;

		for(int i= 0; i < src.columnCount; i++)
		{
			columns[i].key= src.columns[i].key;
			columns[i].type= src.columns[i].type;
			columns[i].offset= src.columns[i].offset;
			columns[i].length= src.columns[i].length;
			columns[i].savedLength= src.columns[i].savedLength;
		}
		System.arraycopy(src.columnIndex, 0, columnIndex, 0, columnIndex.length);

		offset= (offset < 0) ? 0 : offset;
	    if(offset >= src.rowCount)
	        return this.rowCount;
	    else
	    {
	        int dataCount= src.rowCount - offset;
	        rowCount= (rowCount == -1) ? dataCount : rowCount;
	        rowCount= Math.min(rowCount, dataCount);
	        
	        if(rowCount <= 0)
	            ;
	        else
	        {
	            src.seek(offset);
	            if(src.rowOffset == -1)
	                ;
                else
                    appendData(src.buffer.getBytes2(), src.rowOffset, rowCount);
            
	        }
        }
        return getRowCount();
    }
    
    /**
     * Holds one column: its id, its type, its byte offset within a row and its byte length. The
     * getters read type 0 as byte text, 1 as a signed integer and 3 as UTF-16 chars. savedLength
     * is read only by sameAs.
     */
    private class ColumnInfo
	{
		public byte key;
		public byte type;
        public short offset;
		public short length;
		public short savedLength;
		
		public boolean sameAs(ColumnInfo columnInfo)
		{
		    return ((key == columnInfo.key) && (type == columnInfo.type) && 
					(offset == columnInfo.offset) && (length == columnInfo.length) && 
					(savedLength == columnInfo.savedLength));
		}
	}

    /**
     * Column definition that merge fills to collect the union layout for setColumns.
     */
    private class ColumnDef
    {
        public byte key;
        public byte type;
        public short size;
    }
    
	/**
	 * Byte array with a used size and a capacity. The array is null until it first grows and is
	 * replaced each time it grows, so callers must fetch it again after advance or append.
	 */
	private class GrowBuffer
	{
		byte[] bytes;
		int size;
		int capacity;
	
		public GrowBuffer()
		{
			bytes= null;
			this.size= 0;
			capacity= 0;
		}
		
		public byte[] getBytes2()
		{
			return bytes;
		}
		
		/**
		 * Zeroes the used bytes and keeps the array for reuse.
		 */
		public void clear()
		{
			if(this.size > 0)
			{
                StockUtils.clearBytes(bytes, 0, this.size);
				this.size= 0;
			}	
		}
		
		/**
		 * Grows to the requested size rounded up to a multiple of 1024, copying the used bytes;
		 * e.g. 1500 becomes ((1500 + 1023) >> 10) << 10 = 2048. The returned capacity is the
		 * field, because the local of that name lives only inside the if block.
		 */
		public int ensureCapacity(int size)
		{
			if(size > capacity)
			{
				// round up to a multiple of 1024
				int capacity= size + 1023;
				capacity= (capacity >> 10) << 10;
				byte[] old= bytes;
				byte[] bytes= new byte[capacity];
				
				if(bytes != null)
				{
					if(this.size > 0)
					{
						System.arraycopy(old, 0, bytes, 0, this.size);
					}
					this.bytes= bytes;
					this.capacity= capacity;
				}
			}
			
			return capacity;

		}
		
		/**
		 * Extends the used size without writing, for rows whose bytes are filled in afterwards.
		 */
		public boolean advance(int length)
		{
			int newSize= this.size + length;
	        if(ensureCapacity(newSize) >= newSize)
	        {
	        	this.size= newSize;
	        	return true;
	        }
	        
	        return false;
		}
		
		/**
		 * A length of zero or less copies nothing and returns false.
		 */
		public boolean append(byte[] src, int offset, int length)
		{
			if(length > 0)
			{
				int newSize= this.size + length;
		        if(ensureCapacity(newSize) >= newSize)
		        {
		            System.arraycopy(src, offset, bytes, this.size, length);
		            this.size= newSize;
		            return true;
		        }
			}
			
			return false;
		}		
	}
}
