/*
 * Stand-in for androidx.sqlite's SupportSQLiteDatabase (not the real library, which no registry
 * here serves): SQLCipher's SQLiteDatabase names it as a supertype, so the compiler needs the type.
 * Nothing here calls its members.
 */
package androidx.sqlite.db;

public interface SupportSQLiteDatabase {
}
