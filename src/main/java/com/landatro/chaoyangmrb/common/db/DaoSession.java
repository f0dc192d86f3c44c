/*
 * Holds one DAO per entity type for a single session over the shared database. For each DAO class,
 * the constructor takes the master's DaoConfig, clones it and gives the clone its own identity
 * scope of the requested type. It then builds the DAO on that config and registers it under its
 * entity class, so the base session can route generic entity calls to it. Getters expose each DAO.
 * clear empties every identity scope, dropping cached entities while leaving database rows
 * untouched.
 */
package com.landatro.chaoyangmrb.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.landatro.chaoyangmrb.home.vo.MessageInfo;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.others.vo.Diagnosis;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.others.vo.Disease;
import com.landatro.chaoyangmrb.others.vo.HospitalInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
	/**
	 * Per-session copies of the master's configs. Each one holds this session's identity scope,
	 * which clear() empties.
	 */
	private final DaoConfig patientDaoConfig;
    private final DaoConfig clinicVisitRecordDaoConfig;
    private final DaoConfig docIndexDaoConfig;
    private final DaoConfig dictDaoConfig;
    private final DaoConfig diseaseDaoConfig;
    private final DaoConfig diagnosisDaoConfig;
    private final DaoConfig hospitalInfoDaoConfig;
    private final DaoConfig messageInfoDaoConfig;

    /**
     * Built once in the constructor and returned by the getters, so every caller in a session
     * shares the same DAO and its cache.
     */
    private final PatientDao patientDao;
    private final ClinicVisitRecordDao clinicVisitRecordDao;
    private final DocIndexDao docIndexDao;
    private final DictDao dictDao;
    private final DiseaseDao diseaseDao;
    private final DiagnosisDao diagnosisDao;
    private final HospitalInfoDao hospitalInfoDao;
    private final MessageInfoDao messageInfoDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning leaves the master's map unchanged, so the identity scope created next belongs to
		// this session alone. Every DAO class read here must be registered in DaoMaster, or get
		// returns null and the clone call fails.
		patientDaoConfig = daoConfigMap.get(PatientDao.class).clone();
        patientDaoConfig.initIdentityScope(type);
        
        clinicVisitRecordDaoConfig = daoConfigMap.get(ClinicVisitRecordDao.class).clone();
        clinicVisitRecordDaoConfig.initIdentityScope(type);
        
        docIndexDaoConfig = daoConfigMap.get(DocIndexDao.class).clone();
        docIndexDaoConfig.initIdentityScope(type);
        
        dictDaoConfig = daoConfigMap.get(DictDao.class).clone();
        dictDaoConfig.initIdentityScope(type);

        diseaseDaoConfig = daoConfigMap.get(DiseaseDao.class).clone();
        diseaseDaoConfig.initIdentityScope(type);
        
        diagnosisDaoConfig = daoConfigMap.get(DiagnosisDao.class).clone();
        diagnosisDaoConfig.initIdentityScope(type);
        
        hospitalInfoDaoConfig = daoConfigMap.get(HospitalInfoDao.class).clone();
        hospitalInfoDaoConfig.initIdentityScope(type);
        
        messageInfoDaoConfig = daoConfigMap.get(MessageInfoDao.class).clone();
        messageInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, and each DAO receives a reference
        // to this session.
        patientDao = new PatientDao(patientDaoConfig, this);
        clinicVisitRecordDao = new ClinicVisitRecordDao(clinicVisitRecordDaoConfig, this);
        docIndexDao = new DocIndexDao(docIndexDaoConfig, this);
        dictDao = new DictDao(dictDaoConfig, this);
        diseaseDao = new DiseaseDao(diseaseDaoConfig, this);
        diagnosisDao = new DiagnosisDao(diagnosisDaoConfig, this);
        hospitalInfoDao = new HospitalInfoDao(hospitalInfoDaoConfig, this);
        messageInfoDao = new MessageInfoDao(messageInfoDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base class's generic insert,
        // update, delete and load calls find the right DAO from the entity's class.
        registerDao(Patient.class, patientDao);
        registerDao(ClinicVisitRecord.class, clinicVisitRecordDao);
        registerDao(DocIndex.class, docIndexDao);
        registerDao(Dict.class, dictDao);
        registerDao(Disease.class, diseaseDao);
        registerDao(Diagnosis.class, diagnosisDao);
        registerDao(HospitalInfo.class, hospitalInfoDao);
        registerDao(MessageInfo.class, messageInfoDao);
	}
	
	/**
	 * Only the in-memory caches are emptied. After this, loads build fresh objects from the
	 * database instead of returning earlier cached instances.
	 */
	public void clear() {
		patientDaoConfig.getIdentityScope().clear();
		clinicVisitRecordDaoConfig.getIdentityScope().clear();
		docIndexDaoConfig.getIdentityScope().clear();
		dictDaoConfig.getIdentityScope().clear();
		diseaseDaoConfig.getIdentityScope().clear();
		diagnosisDaoConfig.getIdentityScope().clear();
		hospitalInfoDaoConfig.getIdentityScope().clear();
		messageInfoDaoConfig.getIdentityScope().clear();
	}
	public PatientDao getPatientDao() {
		return patientDao;
	}
	public ClinicVisitRecordDao getClinicVisitRecordDao() {
		return clinicVisitRecordDao;
	}
	
	public DocIndexDao getDocIndexDao() {
		return docIndexDao;
	}
	
	public DictDao getDictDao() {
		return dictDao;
	}
	
	public DiseaseDao getDiseaseDao() {
		return diseaseDao;
	}
	
	public DiagnosisDao getDiagnosisDao() {
		return diagnosisDao;
	}
	
	public HospitalInfoDao getHospitalInfoDao() {
		return hospitalInfoDao;
	}
	
	public MessageInfoDao getMessageInfoDao() {
		return messageInfoDao;
	}
}
