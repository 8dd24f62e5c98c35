/*
 * Supplies the DataDroid RequestService with a new operation for each request type built by
 * ChordServerRequestFactory: artist, song and source requests each get their own operation, and
 * any other type gets null.
 */
package com.branetor.chordsbook.services;

import com.foxykeep.datadroid.service.RequestService;
import com.branetor.chordsbook.models.ChordServerOperations;

public class ChordService extends RequestService {
    @Override
    public Operation getOperationForType(int requestType) {
        switch (requestType) {
            case ChordServerRequestFactory.REQUEST_ARTIST:
                return new ChordServerOperations.ArtistOperation();

            case ChordServerRequestFactory.REQUEST_SONG:
                return new ChordServerOperations.SongOperation();

            case ChordServerRequestFactory.REQUEST_SOURCE:
                return new ChordServerOperations.SourceOperation();
        }

        return null;
    }
}
