-- Reference data the app ships with, run by dao.DatabaseOpenHelper.onCreate: district 0607 (Panipat), its demo
-- block, clusters, villages and schools (codes: block = district + 2, cluster = block + 4, village = block + 3,
-- school = village + 2), and the descriptions of the school categories and managements.
insert into Steps_Block (BLKCD, BLKNAME) values ('060701', 'Demo Block');
insert into Steps_Cluster (CLUCD, CLUNAME) values ('0607010001', 'Demo Cluster'), ('0607010002', 'North Cluster');
insert into Steps_Village (VILCD, VILNAME) values ('060701001', 'Demo Village'), ('060701002', 'North Village');
insert into steps_schcat (schcat_id, SCHCAT_DESC) values ('1', 'Senior Secondary'), ('2', 'Primary');
insert into steps_schmgt (schmgt_id, SCHMGT_DESC) values ('1', 'Department of Education'), ('5', 'Private Unaided');
insert into Steps_KeyVar (SCHCD, SCHNAME, CLUCD, VILCD) values
    ('06070100101', 'Govt Sr Sec School Demo', '0607010001', '060701001'),
    ('06070100102', 'Govt Primary School Demo', '0607010001', '060701001'),
    ('06070100201', 'Public School North', '0607010002', '060701002');
insert into Steps_Master (Schcd, Email, Mobile1, Mobile2, schcat, schmgt, blkcd, vilcd, clucd, city) values
    ('06070100101', 'school1@example.com', '9876500001', '9876500011', '1', '1', '060701', '060701001', '0607010001', 'Panipat'),
    ('06070100102', 'school2@example.com', '9876500021', '9876500022', '2', '1', '060701', '060701001', '0607010001', 'Panipat'),
    ('06070100201', 'school3@example.com', '9876500031', '9876500032', '1', '5', '060701', '060701002', '0607010002', 'Panipat');
