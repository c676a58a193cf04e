-- First-run data for the parking database (load after schema.sql): one cashier (kasir / kasir),
-- two shifts covering the day, one pos of each kind (entry, exit, restribusi), one vehicle type
-- with its tarif and the software settings row.

insert into softseting (namasoft, versoft, namasystem, versystem, namaperusahaan, alamat, telepon,
                        namalokasi, alamatlokasi, cabang_lokasi)
values ('Mobile Cashier', '1.0.44', 'Parking', '1.0', 'Parkir Contoh', 'Jl. Contoh 1', '021-000000',
        'Lokasi Contoh', 'Jl. Contoh 1', 'Pusat');

insert into pegawai (nomer, nama, alamat, tgl_lahir, tgl_masuk, username, password, bisalogin, status,
                     jeniskelamin, agama, telepon, alamat_lahir, alamat_sekarang, nip, statusabsen,
                     level_pegawai)
values ('P001', 'Kasir Satu', 'Jl. Contoh 2', '1990-01-01', '2024-01-01', 'kasir', 'kasir', 1, 1,
        1, '-', '-', '-', 'Jl. Contoh 2', '0001', 0, 'kasir');

-- night shift 22:00-08:00, day shift 08:00-22:00
insert into shift (id, mulai, selama, tanggal) values
    ('1', '22:00', 600, '2024-01-01'),
    ('2', '08:00', 840, '2024-01-01');

-- jenis: 0 entry, 1 exit, 2 restribusi
insert into nama_pos (id, nama, jenis, tanggal, lokasi, grace_period, manless, area) values
    ('PM01', 'Pintu Masuk 1', 0, '2024-01-01', 'Lokasi Contoh', 0, 0, 'A'),
    ('PK01', 'Pintu Keluar 1', 1, '2024-01-01', 'Lokasi Contoh', 15, 0, 'A'),
    ('PR01', 'Restribusi 1', 2, '2024-01-01', 'Lokasi Contoh', 0, 0, 'A');

insert into config_pos (id_pos, prefix, footer1, footer2) values
    ('PM01', 'PM01', 'Terima kasih', 'Simpan karcis ini'),
    ('PK01', 'PK01', 'Terima kasih', 'Selamat jalan'),
    ('PR01', 'PR01', 'Terima kasih', 'Selamat jalan');

insert into jenis_mobil (id, nama, tanggal, short_cut, orang, validasi, need_access)
values ('1', 'Mobil', '2024-01-01', 'MB', 0, 0, 0);

-- 5 minutes free, 5000 for the first hour, 3000 per started hour after it, at most 25000 a visit;
-- members pay 2000, valet adds 20000
insert into tarif (id_mobil, tarif, tarif_interval, "interval", waktu_tarif, waktu_gratis, maksimum,
                   tanggal, tarif_member, tarif_valet)
values ('MB', 5000, 3000, 60, 60, 5, 25000, '2024-01-01', 2000, 20000);
