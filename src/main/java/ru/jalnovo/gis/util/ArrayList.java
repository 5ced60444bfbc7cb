package ru.jalnovo.gis.util;

/**
 * Массив объектов
 */
public class ArrayList implements Cloneable {
    
    // <editor-fold defaultstate="collapsed" desc="Protected attributes">
    protected static final int INITIAL_LENGTH = 4;
    
    protected Object[] data;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Private attributes">
    private int size = 0;
    // </editor-fold>
    

    /**
     * Конструирует массив начальным размером 4
     */
    public ArrayList() {
        // A growable array that accepts a write at any index at or past its end. Slots never
        // written read as null.
        this(INITIAL_LENGTH);
    }
    
    /**
     * Конструирует массив с указанным начальным размером
     * 
     * @param initialCapacity начальный размер массива
     */
    public ArrayList(int initialCapacity) {
        // A negative capacity makes the array allocation throw NegativeArraySizeException.
        data = new Object[initialCapacity];
        
        for (int i = 0; i != initialCapacity; ++i) {
            data[i] = null;
        }
    }

    /**
     * Изменение размера вектора.
     */
    protected void resize(int index, ArrayIndexOutOfBoundsException x) {
        
        if (index >= 0) {
            
            // Growth is based on the requested index, not the current length: a write at index 9
            // gives length 20. A capacity of 0 grows to 2 on the first add. A negative index
            // rethrows the original exception.
            Object[] nd = new Object[(index + 1) * 2];
            
            System.arraycopy(data, 0, nd, 0, data.length);
            
            for (int i = data.length; i != nd.length; ++i) {
                nd[i] = null;
            }
            
            data = nd;
        }
        else {
            throw x;
        }
    }
    
    /**
     * Размер массива
     * 
     * @return размер массива
     */
    public final int size() {
        return size;
    }
    
    /**
     * Возвращает объект из указанной позиции
     * 
     * @param index индекс
     * 
     * @return объект или <code>null</code>, если объект не был задан
     */
    public final Object get(int index) {
        // Indexes outside the array, including negative ones, return null instead of throwing.
        try {
            return data[index];
        } catch (ArrayIndexOutOfBoundsException x) {
            return null;
        }
    }
    
    /**
     * Добавляет объект в конец массива
     * 
     * @param o добавляемый объект
     */
    public final void add(Object o) {
        // Appends at size, which is one past the highest index ever written, not the count of
        // non-null elements.
        add(size, o);
    }
    
    /**
     * Добавляет элемент в указанную позицию. Если позиция превышает длину
     * массива, то массив увеличивается.
     * 
     * @param index позиция
     * @param o добавляемый объект
     */
    public final void add(int index, Object o) {
        // A write at or past size moves size to index + 1. A write below size replaces the element
        // in place and does not shift anything.
        if (index >= size) {
            size = index + 1;
        }
        
        try {
            data[index] = o;
        }
        catch (ArrayIndexOutOfBoundsException x) {
            resize(index, x);
            data[index] = o;
        }
    }
    
    /**
     * Проверяет наличие объекта в массиве.
     * Сравнение осуществляется по алгоритму {@link java.lang.Object#equals(Object)}
     * . Следует учесть, что алгоритм сравнения может быть изменен.
     * 
     * @param o объект
     * 
     * @return <code>true</code>, если объект содержится в массиве и <code>
     *         false</code> - в противном случае.
     */
    public final boolean contains(Object o) {
        for (int i = 0; i != size; ++i) {
            // Null is matched by null. Other elements are compared with the stored element's
            // equals. Only indexes below size are searched.
            if ((data[i] == null && o == null) || (data[i] != null && data[i].equals(o))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copy contents of this ArrayList, does not clone objects inside ArrayList
     */
    public Object clone() {
        try {
            ArrayList nal = (ArrayList) super.clone();
            // The copy's capacity is cut to size, and the elements are shared with the original.
            nal.data = new Object[this.size];
            System.arraycopy(this.data, 0, nal.data, 0, this.size);
            return nal;
        } catch (CloneNotSupportedException e) {}
        
        return null;
    }
    
    /**
     * Возвращает объекты в виде массива Object[]
     * 
     * @return объекты в виде массива Object[]
     */
    public Object[] toArray() {
        Object[] o = new Object[size];
        System.arraycopy(data, 0, o, 0, size);
        return o;
    }
}
