/*
 * Abstract base for loaders that load map data while suspended, reporting through an optional
 * InitCallback.
 */
package com.brisavik.knsdk.mapdata2

import android.app.Application

abstract class MapLoader {
  abstract suspend fun load(app: Application, onInit: InitCallback?)
}
