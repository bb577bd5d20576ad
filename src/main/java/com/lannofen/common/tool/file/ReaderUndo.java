/*
 * Reader wrapper that lets callers push characters back with undo. Pushed characters are handed
 * out first, in the order they were pushed, before reading resumes from the wrapped reader.
 */
package com.lannofen.common.tool.file;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.Queue;

public class ReaderUndo extends Reader {
    
    private Queue<Character> next = new LinkedList<Character>();
    private Reader reader;

    public ReaderUndo(Reader r) {
        this.reader = r;
    }

    @Override
    public int read() throws IOException {
        int c;
        if(!next.isEmpty()){
            c= next.poll();
        }else{
            c = reader.read();
        }       
        return c;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int added = 0;
        // Queued characters fill the buffer first; if they fill all of len, the wrapped reader is
        // not called.
        while(!next.isEmpty() && len>0){
            len--;
            cbuf[off++] = next.poll();
            added++;
        }
        if(len>0){
            int read = reader.read(cbuf, off, len);
            // end of stream only counts when no undone chars were delivered
            if(read >= 0){
                added += read;
            }else if(added == 0){
                added = read;
            }
        }
        return added;
    }
    
    /**
     * The queue is first-in first-out, so undoing 'a' then 'b' makes the next reads return 'a'
     * then 'b'.
     */
    public void undo(char c){
        next.offer(c);
    }

    @Override
    public void close() throws IOException {
        // Pending undone characters are dropped.
        next.clear();
        reader.close();
    }   
    
    

}
