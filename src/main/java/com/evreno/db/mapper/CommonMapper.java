package com.evreno.db.mapper;

import com.evreno.core.commons.model.BaseVO;
import com.evreno.core.commons.model.BaseVOLong;
import com.evreno.core.commons.model.BaseVOString;

/**
 * Generic row operations keyed on the table's first column, with one variant per key type: BaseVO
 * for int, BaseVOLong for long, BaseVOString for String. Use the lastInsert method whose return
 * type fits the key, since an int cannot hold a key beyond int range.
 */
public interface CommonMapper {
	/**
	 * 插入 Key = 数据表的第一列.int, 脚本将根据Key值判断是否自增
	 * 
	 * @param obj
	 * @return
	 */
	int insert(BaseVO obj);
	/**
	 * 替换 Key = 数据表的第一列int,脚本将根据Key值判断是否自增
	 * 
	 * @param obj
	 * @return
	 */
	int replace(BaseVO obj);
	/**
	 * 得到最后的Primary Key
	 * 
	 * @return
	 */
	int lastInsertIntId();
	/**
	 * 插入 Key = 数据表的第一列Long, 脚本将根据Key值判断是否自增
	 * 
	 * @param obj
	 * @return
	 */
	int insertLong(BaseVOLong obj);
	/**
	 * 替换 Key = 数据表的第一列Long,脚本将根据Key值判断是否自增
	 * 
	 * @param obj
	 * @return
	 */
	int replaceLong(BaseVOLong obj);
	/**
	 * 得到最后的Primary Key
	 * 
	 * @return
	 */
	long lastInsertLongId();
	/**
	 * 插入 Key = 数据表的第一列String, 脚本将根据Key值判断是否自增
	 * 
	 * @param obj
	 * @return
	 */
	int insertString(BaseVOString obj);
	/**
	 * 替换 Key = 数据表的第一列String,脚本将根据Key值判断是否自增
	 * 
	 * @param obj
	 * @return
	 */
	int replaceString(BaseVOString obj);
	/**
	 * 更新 Key = 数据表的第一列Integer
	 * 
	 * @param obj
	 * @return
	 */
	int updateById(BaseVO obj);
	/**
	 * 更新 Key = 数据表的第一列Long
	 * 
	 * @param obj
	 * @return
	 */
	int updateByIdLong(BaseVOLong obj);
	/**
	 * 更新 Key = 数据表的第一列String
	 * 
	 * @param obj
	 * @return
	 */
	int updateByIdString(BaseVOString obj);
	/**
	 * 根据 Key = 数据表的第一列删除
	 * @param obj
	 * @return
	 */
	int deleteById(BaseVO obj);
	/**
	 * 根据 Key = 数据表的第一列删除
	 * @param obj
	 * @return
	 */
	int deleteByIdLong(BaseVOLong obj);
	/**
	 * 根据 Key = 数据表的第一列删除
	 * @param obj
	 * @return
	 */
	int deleteByIdString(BaseVOString obj);
}
