/*
 * Exposes SqlModel as a Component that FileBean fetches from DataSave.context.
 */
package cn.net.calsatra.chat.android.dao;

import com.calsatra.base.base.Component;
import com.calsatra.sql.SqlModel;

@Component
public class Sql extends SqlModel {
}
