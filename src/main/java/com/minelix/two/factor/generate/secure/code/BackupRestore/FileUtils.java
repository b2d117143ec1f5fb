/*
 * Exposes one path constant that is resolved once, when the class is first loaded, through the
 * application instance. AppMainClass.getInstance() must already return the running application
 * before FileUtils is first used; otherwise class initialization fails.
 */
package com.minelix.two.factor.generate.secure.code.BackupRestore;

import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;

import java.io.File;

public class FileUtils {
    /**
     * The app's database file, where SQLiteOpenHelper keeps NoteWebsiteDbService.DBNAME.
     */
    public static final File DATA_DIRECTORY_DATABASE = AppMainClass.getInstance().getDatabasePath(NoteWebsiteDbService.DBNAME);
}
