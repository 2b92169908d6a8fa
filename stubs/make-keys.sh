#!/usr/bin/env bash
# Makes the cloud stand-in's TLS key (stubs/cloud.p12) and the program's truststore
# (truststore.p12 beside nuvacs.ini, with the password that NuvaCS.main hands in).
set -e
cd "$(dirname "$0")/.."
rm -f stubs/cloud.p12 stubs/cloud.cer truststore.p12
keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
	-ext SAN=ip:127.0.0.1,dns:localhost -keystore stubs/cloud.p12 -storetype PKCS12 -storepass cloudstub
keytool -exportcert -alias cloud -keystore stubs/cloud.p12 -storepass cloudstub -file stubs/cloud.cer
keytool -importcert -noprompt -alias cloud -file stubs/cloud.cer -keystore truststore.p12 \
	-storetype PKCS12 -storepass TRUSTSTORE_PASSWORD
