/*
 * Keeps a linear history of action objects, with a cursor, m_currentUndoIndex, on the current
 * entry and a name stored for each object. addObject inserts after the cursor and discards
 * everything that was ahead of it. setMaxUndos then drops the oldest entries beyond the limit,
 * which is 100 by default. getUndoObject and getRedoObject move the cursor one step back or
 * forward, clamped by setCurrentUndoIndex, and return the entry there.
 */
package velsato.framework.view.editors;

import java.util.ArrayList;
import java.util.Hashtable;

public class UndoRedoManager {
    
    private ArrayList m_objectList = new ArrayList();
    /**
     * Names are keyed by the action object itself, so the same object added twice shares one name,
     * and removing either occurrence removes it.
     */
    private Hashtable m_actionNameList = new Hashtable();
    /**
     * Stays -1 while the list is empty.
     */
    private int m_currentUndoIndex = -1;
    private int m_maxUndos = 100;
    
    public UndoRedoManager() {
        
    }

    public void addObject(Object actionObject) {
        addObject(actionObject, "");
    }
    
    /**
     * Null objects or names are ignored. For example, with entries A,B,C and the cursor on B,
     * adding D moves the cursor to 2, inserts D there and removes C, leaving A,B,D.
     */
    public void addObject(Object actionObject, String actionName) {
        if (actionObject != null && actionName != null) {
            m_currentUndoIndex++;
            if (m_currentUndoIndex > m_objectList.size()) {
                m_objectList.add(actionObject);
                m_actionNameList.put(actionObject,actionName);
            } else {
                m_objectList.add(m_currentUndoIndex,actionObject);
                m_actionNameList.put(actionObject,actionName);
                for (int i=m_currentUndoIndex+1; i<m_objectList.size(); ) {
                    Object o = m_objectList.get(i);
                    m_objectList.remove(i);
                    m_actionNameList.remove(o);
                }
            }
            
            // Reapplies the limit so the list never grows past m_maxUndos.
            setMaxUndos(m_maxUndos);
        }
    }
    
    /**
     * Throws IndexOutOfBoundsException on an empty list, where the index is -1.
     */
    public Object getCurrentUndoObject() {
        return m_objectList.get(m_currentUndoIndex);
    }

    public Object getUndoObjectByIndex(int index) {
        if (index > m_objectList.size()-1) {
            index = m_objectList.size()-1;            
        } else if (index < 0) {
            index = 0;
        }
        return m_objectList.get(index);
    }
    
    public void setCurrentUndoIndexToEnd() {
        setCurrentUndoIndex(m_objectList.size()-1);
    }
    
    /**
     * At index 0 the cursor cannot go lower, so entry 0 is returned again.
     */
    public Object getUndoObject() {
        decreaseCurrentUndoIndex();
        return getCurrentUndoObject();
    }

    public Object getRedoObject() {
        increaseCurrentUndoIndex();
        return getCurrentUndoObject();
    }
    
    public String getActionNameByObject(Object actionObject) {
        return (String) m_actionNameList.get(actionObject);
    }
    
    /**
     * Entry 0 counts as the base state, so undo is reported only from index 1 on.
     */
    public boolean hasUndo() {
        if (m_currentUndoIndex > 0) {
            return true;
        }
        return false;
    }
    
    public boolean hasRedo() {
        if (m_currentUndoIndex < m_objectList.size()-1) {
            return true;
        }
        return false;
    }
    
    public int getCurrentUndoIndex() {
        return m_currentUndoIndex;
    }

    /**
     * Clamps into 0..size-1. On an empty list the result is -1.
     */
    public void setCurrentUndoIndex(int currentUndoIndex) {
        if (currentUndoIndex > m_objectList.size()-1) {
            m_currentUndoIndex = m_objectList.size()-1;
        } else if (currentUndoIndex < 0) {
            m_currentUndoIndex = Math.min(0, m_objectList.size()-1);
        } else {
            m_currentUndoIndex = currentUndoIndex;
        }        
    }

    private void increaseCurrentUndoIndex() {
        setCurrentUndoIndex(m_currentUndoIndex + 1);
    }

    private void decreaseCurrentUndoIndex() {
        setCurrentUndoIndex(m_currentUndoIndex - 1);
    }
    
    /**
     * The limit is at least 1. Each eviction from the front shifts the cursor down by one but not
     * below 0; for example, 101 entries with the cursor at 100 become 100 entries with the cursor
     * at 99.
     */
    public void setMaxUndos(int maxCount) {
        m_maxUndos = maxCount < 1 ? 1 : maxCount;
            
        while (m_objectList.size()>m_maxUndos) {
            Object o = m_objectList.get(0);
            m_objectList.remove(0);
            m_actionNameList.remove(o);
            if (m_currentUndoIndex > 0) m_currentUndoIndex--;
        }
        
        if (m_currentUndoIndex>=m_maxUndos) {
            m_currentUndoIndex=m_maxUndos-1;
        }
    }
    
    public int getUndoListSize() {
        return m_objectList.size();
    }

    /**
     * With 5 entries and the cursor at 2, there are 3 undo levels and 2 redo levels.
     */
    public int getPossibleUndoLevels() {
        return m_currentUndoIndex + 1;
    }

    public int getPossibleRedoLevels() {
        return m_objectList.size() - m_currentUndoIndex - 1;
    }    

}
