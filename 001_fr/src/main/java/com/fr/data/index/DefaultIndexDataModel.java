/*
 * Wraps a data model and keeps one lookup index per column, building an IntelligentIndex lazily
 * the first time a column is queried by key. Each cached index belongs to the inner model it was
 * built against. Both setIndex and findIndex call syncModel first, and syncModel drops every
 * cached index once the inner model has been replaced.
 */
package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.index.Index;
import com.fr.general.data.index.IndexDataModel;
import com.fr.general.data.index.IndexException;

import java.util.ArrayList;

public class DefaultIndexDataModel extends AbstractWrappedDataModel implements IndexDataModel {


    /*
        index data
     */
    private ArrayList<Index> indexes = new ArrayList<>();

    /**
     * Starts as null, so the first sync clears an empty list and records the current model.
     */
    private DataModel indexedModel;


    public DefaultIndexDataModel(DataModel dataModel){
        super(dataModel);
    }






    public void setIndex(int column , Index index){
        syncModel();
        // Pads with nulls so set does not go out of bounds; for example, column 3 on an empty list
        // grows it to size 4.
        ensureCapacity(column + 1);
        indexes.set(column, index);
    }

    private void ensureCapacity(int column){
        while(indexes.size() < column){
            indexes.add(null);
        }
    }

    protected Index getIndex(int column){
        // Out-of-range columns report null, which findIndex treats as "not built yet".
        if(column < 0 || column >= indexes.size()){
            return null;
        }
        return indexes.get(column);
    }


    @Override
    public int getRowByKey(Object key, int column) throws IndexException {
        Index index = findIndex(column);
        return index.getRow(key);
    }

    @Override
    public int[] getAllRowByKey(Object key, int column) throws IndexException {
        Index index = findIndex(column);
        return index.getAllRow(key);
    }

    private Index findIndex(int column){
        syncModel();
        Index index = getIndex(column);
        if(index == null){
            // The new index is built against the model that syncModel just recorded, so the
            // setIndex call that follows does not clear it again.
            index = new IntelligentIndex(dataModel, column);
            setIndex(column , index);
        }
        return index;
    }

    private void syncModel(){
        // Compares by reference, so only swapping in a different model object resets the cache.
        if(indexedModel != dataModel){
            indexes.clear();
            indexedModel = dataModel;
        }
    }





}
